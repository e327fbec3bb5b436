/*
 * Checks AbstractMain.supplyDefaultViewContext against a sign-in endpoint over the shipped schema.
 * The default user must get a context whose XCNFProperties carry app, dstid and user.access.id. A
 * wrong password must end in ViewContextSupplierException. xcnf.dienststelle is set to 0042 for
 * the whole class, and the context reports it as the number 42.
 */
package xcnf.tools.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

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
import xcnf.core.jdbc.SqlExecutor;
import xcnf.tools.UpgradeTestDatabase;

class AbstractMainTest {

	@TempDir
	static Path directory;

	private static Endpoint signIn;

	@BeforeAll
	static void startSignInOnShippedSchema() throws Exception {
		signIn = UpgradeTestDatabase.publishSignIn(UpgradeTestDatabase.shipped(directory));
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
			// The shipped schema has no layout rows, so a count of 0 shows that a query runs under
			// the new context.
			assertEquals(0, SqlExecutor.selectSingleValue(context, "select count(*) from XCNF_VIEW_LAYOUT", Integer.class));
			XCNFProperties properties = context.getInstance(XCNFProperties.class);
			assertEquals("0", properties.getProperty("app"));
			// The property value 0042 from setup comes back as 42, without its leading zeros.
			assertEquals("42", properties.getProperty("dstid"));
			assertEquals("2", properties.getProperty("user.access.id"));
			assertEquals(42, ViewContexts.getDienststelleNrFor(context));
		} finally {
			context.destroy();
		}
	}

	@Test
	void wrongPasswordGivesViewContextSupplierException() {
		// A wrong xcnf.password makes the sign-in fail. It is cleared in finally so the other test
		// still signs in as usual.
		System.setProperty("xcnf.password", "wrong");
		try {
			assertThrows(ViewContextSupplierException.class, AbstractMain::supplyDefaultViewContext);
		} finally {
			System.clearProperty("xcnf.password");
		}
	}

}
