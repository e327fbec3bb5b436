/*
 * Base for the tool entry points: it installs an uncaught-exception handler, opens a ViewContext
 * from system properties, and destroys it again. Credentials and user properties come from xcnf.*
 * system properties with fixed defaults, and every supplied context is also registered globally.
 */
package xcnf.tools.main;

import java.util.Map;

import xcnf.auth.Credentials;
import xcnf.core.Configuration;
import xcnf.core.DefaultUncaughtExceptionHandler;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplier;
import xcnf.core.context.ViewContextSupplierException;
import xcnf.core.context.XCNFProperties;
import xcnf.core.context.XCNFUserPropertyBuilder;

public abstract class AbstractMain implements Configuration {

	static final String DEFAULT_USER = "app_user";
	static final String DEFAULT_PASSWORD = "CHANGE_ME";

	protected ViewContext viewContext;

	protected void init() {
		Thread.setDefaultUncaughtExceptionHandler(newUncaughtExceptionHandler());
		XCNFSettings.configureSafely();
	}

	/**
	 * Overridable hook. init() installs whatever it returns as the default handler for all
	 * threads.
	 */
	protected Thread.UncaughtExceptionHandler newUncaughtExceptionHandler() {
		return new DefaultUncaughtExceptionHandler();
	}

	protected void destroy() {
		if (viewContext != null) {
			viewContext.destroy();
		}
	}

	/**
	 * Replaces viewContext without destroying any previous context, so destroy() only releases the
	 * context assigned last.
	 */
	public void connect() throws ViewContextSupplierException {
		viewContext = supplyDefaultViewContext();
	}

	public static ViewContext supplyDefaultViewContext() throws ViewContextSupplierException {
		ViewContext viewContext = supplyRawDefaultViewContext();

		String appId = System.getProperty("xcnf.application", "0");
		XCNFProperties properties = viewContext.getInstance(XCNFProperties.class);

		properties.setProperty("app", appId);
		// The office number is parsed and printed again, so "0999" becomes "999". A non-numeric
		// value throws NumberFormatException.
		properties.setProperty("dstid", Integer.toString(Integer.parseInt(System.getProperty("xcnf.dienststelle", "999"))));
		properties.setProperty("user.access.id", System.getProperty("xcnf.access.profile", "2"));

		return viewContext;
	}

	/**
	 * Returns the context without the app, dstid and user.access.id properties that
	 * supplyDefaultViewContext adds, after making it the global view context.
	 */
	protected static ViewContext supplyRawDefaultViewContext() throws ViewContextSupplierException {
		Credentials userCredentials = Credentials.of(
				System.getProperty("xcnf.user", DEFAULT_USER),
				System.getProperty("xcnf.password", DEFAULT_PASSWORD)
		);

		Map<String, Object> userProperties = assembleUserProperties();
		ViewContextSupplier dataSourceSupplier = ViewContextSupplier.on(userCredentials, userProperties);
		ViewContext viewContext = dataSourceSupplier.get();

		Global.setViewContext(viewContext);

		return viewContext;
	}

	private static Map<String, Object> assembleUserProperties() {
		// Reads the same properties with the same defaults as supplyDefaultViewContext.
		String application = System.getProperty("xcnf.application", "0");
		String accessProfile = System.getProperty("xcnf.access.profile", "2");
		String dienststelle = System.getProperty("xcnf.dienststelle", "999");

		return XCNFUserPropertyBuilder.builder()
				.application(application)
				.accessProfile(accessProfile)
				.dienststelle(dienststelle)
				.build();
	}

}
