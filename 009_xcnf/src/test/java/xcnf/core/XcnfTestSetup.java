package xcnf.core;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.db.DatabaseSetup;

/** Set-up the tests share: in-memory H2 databases made from the shipped scripts, test scripts on them, and free ports. */
public final class XcnfTestSetup {

	private XcnfTestSetup() {
	}

	/**
	 * Sets up the in-memory H2 database of that name (kept until the JVM ends) from the shipped
	 * scripts and returns a context on it as sa.
	 */
	public static ViewContext shippedDatabase(String name) throws IOException, SQLException {
		String url = "jdbc:h2:mem:" + name + DatabaseSetup.SETTINGS + ";DB_CLOSE_DELAY=-1";
		DatabaseSetup.setup(url, "sa", "");
		return new ViewContext(new XCNFDataSource(url, "sa", ""), Map.of());
	}

	/** Runs the SQL script, a resource on the class path, on the context's database. */
	public static void runScript(ViewContext context, String resource) throws SQLException {
		try (Connection connection = context.getDataSource().getConnection()) {
			ScriptUtils.executeSqlScript(connection, new EncodedResource(new ClassPathResource(resource), StandardCharsets.UTF_8));
		}
	}

	/** A local port that was free a moment ago. */
	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

}
