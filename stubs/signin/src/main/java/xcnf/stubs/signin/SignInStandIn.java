/*
 * Stand-in for the data-source configuration (sign-in) service that the JAX-WS client of
 * 007_generated (xcnf.authentication.generated) calls; the real service is outside this code base.
 * It answers a user's login with the JDBC url of the local H2 database (setting xcnf.db.url) and
 * the user's own credentials; the database itself checks the password when the client connects.
 */
package xcnf.stubs.signin;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import xcnf.authentication.generated.DataSourceConfigurationProvider;
import xcnf.authentication.generated.DataSourceConfigurationProviderException;
import xcnf.authentication.generated.DataSourceConfigurationProviderException_Exception;
import xcnf.authentication.generated.DatabaseConfiguration;
import xcnf.authentication.generated.UserLogin;
import xcnf.authentication.generated.XcnfDataSourceConfiguration;

@WebService(endpointInterface = "xcnf.authentication.generated.DataSourceConfigurationProvider",
		targetNamespace = "urn:xcnf:auth:1.0", serviceName = "DataSourceConfigurationProviderService",
		portName = "DataSourceConfigurationProviderPort")
public class SignInStandIn implements DataSourceConfigurationProvider {

	/** Same default as xcnf.core.db.DatabaseSetup: a file database under the user's home. */
	public static final String DEFAULT_DB_URL = "jdbc:h2:file:~/.xcnf/xcnf;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=KEY,VALUE;BUILTIN_ALIAS_OVERRIDE=TRUE";
	public static final String PATH = "/xcnf-auth";

	private final String databaseUrl;

	public SignInStandIn(String databaseUrl) {
		this.databaseUrl = databaseUrl;
	}

	@Override
	public XcnfDataSourceConfiguration getDataSourceConfiguration(UserLogin userLogin) throws DataSourceConfigurationProviderException_Exception {
		if (userLogin == null || userLogin.getUserName() == null || userLogin.getUserName().isBlank()) {
			DataSourceConfigurationProviderException fault = new DataSourceConfigurationProviderException();
			fault.setMessage("no user name");
			throw new DataSourceConfigurationProviderException_Exception(fault.getMessage(), fault);
		}
		DatabaseConfiguration database = new DatabaseConfiguration();
		database.setUrl(databaseUrl);
		database.setUser(userLogin.getUserName());
		database.setPassword(userLogin.getPassword());
		XcnfDataSourceConfiguration configuration = new XcnfDataSourceConfiguration();
		configuration.setDatabaseConfiguration(database);
		return configuration;
	}

	/** Publishes the stand-in on http://localhost:port/xcnf-auth (its WSDL at ...?wsdl). */
	public static Endpoint publish(int port, String databaseUrl) {
		return Endpoint.publish("http://localhost:" + port + PATH, new SignInStandIn(databaseUrl));
	}

	/** Settings: -Dxcnf.auth.port (default 8089), -Dxcnf.db.url. */
	public static void main(String[] args) {
		int port = Integer.parseInt(System.getProperty("xcnf.auth.port", "8089"));
		String databaseUrl = System.getProperty("xcnf.db.url", DEFAULT_DB_URL);
		publish(port, databaseUrl);
		System.out.println("sign-in stand-in: -Dxcnf.auth.wsdl=http://localhost:" + port + PATH + "?wsdl -> " + databaseUrl);
	}

}
