package xcnf.tools.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.nio.file.Path;

import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplierException;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFProperties;
import xcnf.core.db.DatabaseSetup;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.stubs.signin.SignInStandIn;

class AbstractMainTest {

	@TempDir
	static Path directory;

	private static Endpoint signIn;

	@BeforeAll
	static void startSignInOnShippedSchema() throws Exception {
		String url = "jdbc:h2:file:" + directory.resolve("xcnf") + DatabaseSetup.SETTINGS;
		DatabaseSetup.setup(url, "sa", "");
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		signIn = SignInStandIn.publish(port, url);
		System.setProperty("xcnf.auth.wsdl", "http://localhost:" + port + SignInStandIn.PATH + "?wsdl");
		System.setProperty("xcnf.dienststelle", "0042");
	}

	@AfterAll
	static void stopSignIn() {
		signIn.stop();
		System.clearProperty("xcnf.auth.wsdl");
		System.clearProperty("xcnf.dienststelle");
	}

	@Test
	void defaultUserGetsContextWithItsProperties() throws Exception {
		ViewContext context = AbstractMain.supplyDefaultViewContext();
		try {
			assertEquals(AbstractMain.DEFAULT_USER, context.getDataSource().getUsername());
			assertEquals(0, SqlExecutor.selectSingleValue(context, "select count(*) from XCNF_VIEW_LAYOUT", Integer.class));
			XCNFProperties properties = context.getInstance(XCNFProperties.class);
			assertEquals("0", properties.getProperty("app"));
			assertEquals("42", properties.getProperty("dstid"));
			assertEquals("2", properties.getProperty("user.access.id"));
			assertEquals(42, ViewContexts.getDienststelleNrFor(context));
		} finally {
			context.destroy();
		}
	}

	@Test
	void wrongPasswordGivesViewContextSupplierException() {
		System.setProperty("xcnf.password", "wrong");
		try {
			assertThrows(ViewContextSupplierException.class, AbstractMain::supplyDefaultViewContext);
		} finally {
			System.clearProperty("xcnf.password");
		}
	}

}
