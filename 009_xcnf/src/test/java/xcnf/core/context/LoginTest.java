/*
 * Tests login against a sign-in web service published in-process for the whole class. The service
 * is backed by an H2 file database in a temporary directory, set up from the shipped scripts. The
 * code under test learns the WSDL address only through a system property. A test that changes that
 * property restores it, and the class teardown clears it.
 */
package xcnf.core.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.auth.Credentials;
import xcnf.core.XcnfTestSetup;
import xcnf.core.db.DatabaseSetup;
import xcnf.stubs.signin.SignInStandIn;

class LoginTest {

	@TempDir
	static Path directory;

	private static Endpoint signIn;
	private static String wsdl;

	@BeforeAll
	static void startSignInOnShippedSchema() throws Exception {
		String url = "jdbc:h2:file:" + directory.resolve("xcnf") + DatabaseSetup.SETTINGS;
		DatabaseSetup.setup(url, "sa", "");
		// The port was only free when it was probed, so publishing can still fail if another
		// process takes it in between.
		int port = XcnfTestSetup.freePort();
		signIn = SignInStandIn.publish(port, url);
		wsdl = "http://localhost:" + port + SignInStandIn.PATH + "?wsdl";
		System.setProperty(ViewContextSupplier.WSDL_PROPERTY, wsdl);
	}

	@AfterAll
	static void stopSignIn() {
		signIn.stop();
		System.clearProperty(ViewContextSupplier.WSDL_PROPERTY);
	}

	private static ViewContext login(String password) throws ViewContextSupplierException {
		return ViewContextSupplier.on(Credentials.of("app_user", password),
				XCNFUserPropertyBuilder.builder().application("0").accessProfile("2").dienststelle("999").build()).get();
	}

	@Test
	void unreachableSignInServiceFailsTheLogin() throws Exception {
		// The port was just freed and nothing listens on it, so the WSDL is unreachable and the
		// supplier must throw.
		int port = XcnfTestSetup.freePort();
		System.setProperty(ViewContextSupplier.WSDL_PROPERTY, "http://localhost:" + port + "/xcnf-auth?wsdl");
		try {
			assertThrows(ViewContextSupplierException.class, () -> login("CHANGE_ME"));
		} finally {
			// Puts back the working address so later tests in the class log in against the
			// published service.
			System.setProperty(ViewContextSupplier.WSDL_PROPERTY, wsdl);
		}
	}

	@Test
	void transactionCommitsOrRollsBackAsAWhole() throws Exception {
		ViewContext context = login("CHANGE_ME");
		try {
			VariableManager variables = context.getInstance(VariableManager.class);
			assertThrows(IllegalStateException.class, () -> ViewContexts.applyInTransaction(context, dataSource -> {
				variables.createVariable("V");
				assertTrue(dataSource.hasTransaction());
				throw new IllegalStateException("rolls back");
			}));
			// The variable was created inside the transaction that threw, so the rollback removed
			// it.
			assertTrue(!variables.containsVariable("V"));
			// newTransactionalFunctionOf only builds the function; the transaction runs when apply
			// is called.
			ViewContexts.newTransactionalFunctionOf(context, dataSource -> {
				variables.createVariable("V");
				variables.setValue("V", "42");
				return null;
			}).apply(null);
			assertEquals("42", variables.getValue("V"));
		} finally {
			context.destroy();
		}
	}

}
