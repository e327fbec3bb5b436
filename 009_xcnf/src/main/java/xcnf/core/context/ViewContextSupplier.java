/*
 * Logs a user in in two steps: requestDatabaseConfiguration sends the credentials to the sign-in
 * web service and gets a database url, user and password back. Then get opens a pooled data source
 * on these and test-borrows one connection. A failure in either step becomes a
 * ViewContextSupplierException. On success, the data source and the given user properties form the
 * new ViewContext.
 */
package xcnf.core.context;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.xml.ws.WebServiceException;

import xcnf.auth.Credentials;
import xcnf.authentication.generated.DataSourceConfigurationProviderException_Exception;
import xcnf.authentication.generated.DataSourceConfigurationProviderService;
import xcnf.authentication.generated.DatabaseConfiguration;
import xcnf.authentication.generated.UserLogin;

/**
 * Logs a user in: asks the sign-in service (WSDL address from the system property
 * {@value #WSDL_PROPERTY}) for the user's database settings and connects to that database with
 * them, so the database checks the password.
 */
public final class ViewContextSupplier {

	public static final String WSDL_PROPERTY = "xcnf.auth.wsdl";
	public static final String DEFAULT_WSDL = "http://localhost:8089/xcnf-auth?wsdl";

	private final Credentials credentials;
	private final Map<String, Object> userProperties;

	private ViewContextSupplier(Credentials credentials, Map<String, Object> userProperties) {
		this.credentials = credentials;
		// The map is kept as given; ViewContext copies it when get builds the context.
		this.userProperties = userProperties;
	}

	public static ViewContextSupplier on(Credentials credentials, Map<String, Object> userProperties) {
		return new ViewContextSupplier(credentials, userProperties);
	}

	public ViewContext get() throws ViewContextSupplierException {
		DatabaseConfiguration database = requestDatabaseConfiguration();
		XCNFDataSource dataSource = new XCNFDataSource(database.getUrl(), database.getUser(), database.getPassword());
		// The connection is borrowed only to prove the database accepts the credentials, and it
		// goes back to the pool when the try ends. Without this check, a wrong password would
		// surface on the first query instead of at login.
		try (Connection connection = dataSource.getConnection()) {
			return new ViewContext(dataSource, userProperties);
		} catch (SQLException refused) {
			// Disposes the pool so that a refused login leaves no open pool behind.
			dataSource.close();
			throw new ViewContextSupplierException("login of " + credentials.getUser() + " to " + database.getUrl() + " failed", refused);
		}
	}

	private DatabaseConfiguration requestDatabaseConfiguration() throws ViewContextSupplierException {
		String wsdl = System.getProperty(WSDL_PROPERTY, DEFAULT_WSDL);
		// A malformed address, an unreachable or failing service, and a refusal by the service all
		// end as one exception naming the address.
		try {
			UserLogin login = new UserLogin();
			login.setUserName(credentials.getUser());
			login.setPassword(credentials.getPassword());
			return new DataSourceConfigurationProviderService(new URL(wsdl)).getDataSourceConfigurationProviderPort()
					.getDataSourceConfiguration(login).getDatabaseConfiguration();
		} catch (MalformedURLException | WebServiceException | DataSourceConfigurationProviderException_Exception failure) {
			throw new ViewContextSupplierException("sign-in service " + wsdl + " gave no database for " + credentials.getUser(), failure);
		}
	}

}
