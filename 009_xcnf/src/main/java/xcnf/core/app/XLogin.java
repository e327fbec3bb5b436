package xcnf.core.app;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.auth.Credentials;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplier;
import xcnf.core.context.ViewContextSupplierException;
import xcnf.core.context.XCNFUserPropertyBuilder;

/**
 * Logs a user of an application in.
 */
public final class XLogin {

	private static final Logger logger = LoggerFactory.getLogger(XLogin.class);

	private XLogin() {
	}

	/** Returns the user's view context, or null when the login fails. */
	public static ViewContext doLogin(int application, String user, String password) {
		try {
			return ViewContextSupplier.on(Credentials.of(user, password),
					XCNFUserPropertyBuilder.builder().application(Integer.toString(application)).build()).get();
		} catch (ViewContextSupplierException failure) {
			logger.warn("login of {} failed", user, failure);
			return null;
		}
	}

}
