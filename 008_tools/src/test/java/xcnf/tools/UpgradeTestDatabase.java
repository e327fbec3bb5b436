package xcnf.tools;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.Endpoint;

import xcnf.core.db.DatabaseSetup;
import xcnf.stubs.signin.SignInStandIn;

/**
 * A database made from the shipped scripts, with tables DEPT and EMP and three views to upgrade:
 * UPG_JOIN (a join of both tables with a key and a dbspec), UPG_MISSING (its key names a column the
 * query lacks) and UPG_PLAIN (no key); {@link #shipped(Path)} makes the shipped schema alone.
 */
public final class UpgradeTestDatabase {

	public static final String JOIN_QUERY = "--@YEARLY=e.SALARY\n@Parameter(minimum=0)\n"
			+ "select e.EMP_ID, e.LAST_NAME name, d.NAME dept_name, e.SALARY * 12 yearly\n"
			+ "from EMP e join DEPT d on d.DEPT_ID = e.DEPT_ID where e.SALARY > ${minimum}";

	private UpgradeTestDatabase() {
	}

	/** Sets up the shipped schema in the directory and returns its url. */
	public static String shipped(Path directory) throws Exception {
		String url = "jdbc:h2:file:" + directory.resolve("xcnf") + DatabaseSetup.SETTINGS;
		DatabaseSetup.setup(url, "sa", "");
		return url;
	}

	/** Creates the database in the directory and returns its url. */
	public static String create(Path directory) throws Exception {
		String url = shipped(directory);
		try (Connection connection = DriverManager.getConnection(url, "sa", ""); Statement statement = connection.createStatement()) {
			statement.execute("create table DEPT (DEPT_ID NUMBER(8) primary key, NAME VARCHAR2(40) not null)");
			statement.execute("create table EMP (EMP_ID NUMBER(9) primary key, DEPT_ID NUMBER(8), LAST_NAME VARCHAR2(60), SALARY NUMBER(10,2))");
			insert(connection, "insert into XCNF_VIEW(VIEW_NAME,VQ1)values(?,?)", "UPG_JOIN", JOIN_QUERY);
			insert(connection, "insert into XCNF_VIEW(VIEW_NAME,VQ1)values(?,?)", "UPG_MISSING", "select d.DEPT_ID, d.NAME from DEPT d");
			insert(connection, "insert into XCNF_VIEW(VIEW_NAME,VQ1)values(?,?)", "UPG_PLAIN", "select DEPT_ID, NAME from DEPT");
			insert(connection, "insert into XCNF_KEY(VIEW_NAME,TABLE_SYN,COLUMN_SYN,DB_COLUMN,ID_KEY,WRITE_KEY)values(?,?,?,?,?,?)", "UPG_JOIN", "*", "EMP_ID", "*", "x", "x");
			insert(connection, "insert into XCNF_KEY(VIEW_NAME,TABLE_SYN,COLUMN_SYN,DB_COLUMN,ID_KEY,WRITE_KEY)values(?,?,?,?,?,?)", "UPG_MISSING", "d", "DEPT_NO", "*", "x", "x");
		}
		return url;
	}

	public static void insert(Connection connection, String sql, Object... values) throws Exception {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			statement.executeUpdate();
		}
	}

	/** The rows of the query as "v1|v2|..." (as String.valueOf gives each value). */
	public static List<String> rows(String url, String sql, Object... values) throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection connection = DriverManager.getConnection(url, "sa", ""); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			try (ResultSet resultSet = statement.executeQuery()) {
				while (resultSet.next()) {
					List<String> row = new ArrayList<>();
					for (int column = 1; column <= resultSet.getMetaData().getColumnCount(); column++) {
						row.add(String.valueOf(resultSet.getObject(column)));
					}
					rows.add(String.join("|", row));
				}
			}
		}
		return rows;
	}

	/** Publishes the sign-in stand-in for the database on a free port and sets xcnf.auth.wsdl. */
	public static Endpoint publishSignIn(String url) throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Endpoint signIn = SignInStandIn.publish(port, url);
		System.setProperty("xcnf.auth.wsdl", "http://localhost:" + port + SignInStandIn.PATH + "?wsdl");
		return signIn;
	}

}
