package xcnf.core.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.EncodedResource;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * Creates or refreshes the database: drops everything in it, then runs the SQL scripts that the
 * modules on the class path list in their {@value #SCRIPT_LIST} (names of resources in xcnf/db/),
 * all together in the order of their names.
 * <p>
 * Settings: -Dxcnf.db.url (default {@value #DEFAULT_URL}); the database's owner is "sa" with an
 * empty password.
 */
public final class DatabaseSetup {

	/** The url settings every connection to the database carries (the given SQL needs them). */
	public static final String SETTINGS = ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=KEY,VALUE;BUILTIN_ALIAS_OVERRIDE=TRUE";
	public static final String DEFAULT_URL = "jdbc:h2:file:~/.xcnf/xcnf" + SETTINGS;
	public static final String SCRIPT_DIRECTORY = "xcnf/db/";
	public static final String SCRIPT_LIST = SCRIPT_DIRECTORY + "scripts.list";

	private DatabaseSetup() {
	}

	public static void main(String[] args) throws IOException, SQLException {
		String url = System.getProperty("xcnf.db.url", DEFAULT_URL);
		List<String> scripts = setup(url, "sa", "");
		System.out.println("database " + url + " set up with " + scripts);
	}

	/** Refreshes the database at url as its owner and returns the scripts run. */
	public static List<String> setup(String url, String admin, String password) throws IOException, SQLException {
		List<String> scripts = scripts();
		try (Connection connection = DriverManager.getConnection(url, admin, password)) {
			try (Statement statement = connection.createStatement()) {
				statement.execute("DROP ALL OBJECTS");
			}
			for (String script : scripts) {
				ScriptUtils.executeSqlScript(connection, new EncodedResource(new ClassPathResource(SCRIPT_DIRECTORY + script), StandardCharsets.UTF_8));
			}
		}
		return scripts;
	}

	private static List<String> scripts() throws IOException {
		TreeSet<String> scripts = new TreeSet<>();
		for (URL list : Collections.list(Thread.currentThread().getContextClassLoader().getResources(SCRIPT_LIST))) {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(list.openStream(), StandardCharsets.UTF_8))) {
				reader.lines().map(String::trim).filter(line -> !line.isEmpty()).forEach(scripts::add);
			}
		}
		return List.copyOf(scripts);
	}

}
