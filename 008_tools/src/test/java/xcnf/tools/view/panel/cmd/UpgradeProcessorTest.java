/*
 * Tests UpgradeProcessor.upgradeView against a file database that is created afresh for each test
 * in a temporary directory. Each test seeds view metadata over a separate "sa" connection, runs
 * the upgrade through a context opened as app_user, and then reads the XCNF_* tables back as
 * "|"-joined rows. One test traces a successful upgrade of a join query, one traces the typing of
 * wildcard columns, and one traces a failing upgrade.
 */
package xcnf.tools.view.panel.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFDataSource;
import xcnf.tools.UpgradeTestDatabase;

class UpgradeProcessorTest {

	@TempDir
	Path directory;

	private String url;
	private ViewContext context;

	@BeforeEach
	void database() throws Exception {
		// A new database per test keeps one test's inserts out of the others.
		url = UpgradeTestDatabase.create(directory);
		context = new ViewContext(new XCNFDataSource(url, "app_user", "CHANGE_ME"), Map.of());
	}

	@AfterEach
	void destroy() {
		context.destroy();
	}

	/**
	 * Values bind to the SQL placeholders in order, and each row comes back as its columns joined
	 * by "|", with nulls shown as "null".
	 */
	private List<String> rows(String sql, Object... values) throws Exception {
		return UpgradeTestDatabase.rows(url, sql, values);
	}

	@Test
	void upgradeWritesKeysTablesColumnsCapabilitiesAndViewOfJoinQuery() throws Exception {
		// Seeds stale state that the upgrade must reconcile: PROPERTIES 0x301, one property with a
		// null DYNAMIC and one dynamic property, an old NAME column (type Text, RS_INDEX 9) and a
		// column OLD, each with capabilities.
		try (Connection connection = DriverManager.getConnection(url, "sa", "")) {
			UpgradeTestDatabase.insert(connection, "update XCNF_VIEW set PROPERTIES=? where VIEW_NAME=?", 0x301, "UPG_JOIN");
			UpgradeTestDatabase.insert(connection, "insert into XCNF_PROPERTY(VIEW_NAME,NAME,TYPE,DYNAMIC)values(?,?,?,?)", "UPG_JOIN", "static", 0x400, null);
			UpgradeTestDatabase.insert(connection, "insert into XCNF_PROPERTY(VIEW_NAME,NAME,TYPE,DYNAMIC)values(?,?,?,?)", "UPG_JOIN", "dynamic", 0x800, 1);
			UpgradeTestDatabase.insert(connection, "insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,DATA_TYPE,RS_INDEX)values(?,?,?,?)", "UPG_JOIN", "NAME", "Text", 9);
			UpgradeTestDatabase.insert(connection, "insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME)values(?,?)", "UPG_JOIN", "OLD");
			UpgradeTestDatabase.insert(connection, "insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,EDITABLE,WRITEABLE)values(?,?,?,?,?)", "UPG_JOIN", "NAME", 0, 0, 0);
			UpgradeTestDatabase.insert(connection, "insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR)values(?,?,?)", "UPG_JOIN", "OLD", 0);
		}

		new UpgradeProcessor(context).upgradeView("UPG_JOIN");

		// The single key is EMP_ID on alias e, at result-set index 1.
		assertEquals(List.of("e|EMP_ID|EMP_ID|1"), rows("select TABLE_SYN,COLUMN_SYN,DB_COLUMN,RS_INDEX from XCNF_KEY where VIEW_NAME=?", "UPG_JOIN"));
		// Only EMP with alias e is written to XCNF_TABLE, not DEPT.
		assertEquals(List.of("e|EMP|null"), rows("select TABLE_SYN,DB_TABLE,DB_SCHEMA from XCNF_TABLE where VIEW_NAME=?", "UPG_JOIN"));
		// Columns are renumbered 1 to 4 in select order, and OLD is gone. NAME keeps its earlier
		// type Text, YEARLY keeps its expression and resolves to e.SALARY, and only EMP_ID is
		// NOT_NULL.
		assertEquals(List.of(
				"EMP_ID|e|EMP_ID|null|1|Long|2|1",
				"NAME|e|LAST_NAME|null|2|Text|12|null",
				"DEPT_NAME|d|NAME|null|3|String|12|null",
				"YEARLY|e|SALARY|e.SALARY * 12|4|Double|2|null"),
				rows("select COLUMN_NAME,TABLE_SYN,DB_COLUMN,COLUMN_EXPRESSION,RS_INDEX,DATA_TYPE,SQL_TYPE,NOT_NULL from XCNF_COLUMN where VIEW_NAME=? order by RS_INDEX", "UPG_JOIN"));
		// NAME keeps its seeded capabilities and OLD's are dropped. New columns get READABLE and
		// VIEWABLE 1, EDITABLE and WRITEABLE 2 for EMP_ID and YEARLY, and 0 for DEPT_NAME.
		assertEquals(List.of("DEPT_NAME|1|1|0|0", "EMP_ID|1|1|2|2", "NAME|null|null|0|0", "YEARLY|1|1|2|2"),
				rows("select COLUMN_NAME,READABLE,VIEWABLE,EDITABLE,WRITEABLE from XCNF_COLUMN_CAP where VIEW_NAME=? and PROFILE_NR=0 order by 1", "UPG_JOIN"));
		// CONTAINS_WHERE is 1 because the query has a where clause. PROPERTIES becomes 0x401 in
		// place of the seeded 0x301, and 0x400 equals the TYPE of the non-dynamic property
		// "static".
		assertEquals(List.of("1| 1 1 1 e - EMP 1 1 2 2 4|" + (0x01 + 0x400)),
				rows("select CONTAINS_WHERE,VIEW_KEYS,PROPERTIES from XCNF_VIEW where VIEW_NAME=?", "UPG_JOIN"));
	}

	@Test
	void upgradeOfTwoTableWildcardsTypesAFixedWidthTextAsString() throws Exception {
		try (Connection connection = DriverManager.getConnection(url, "sa", "")) {
			UpgradeTestDatabase.insert(connection, "create table CODES (CODE CHAR(3) primary key, FLAG CHAR(1))");
			// The view's query spans two tables through wildcards, one of them with CHAR(3) and
			// CHAR(1) columns.
			UpgradeTestDatabase.insert(connection, "update XCNF_VIEW set VQ1=? where VIEW_NAME=?", "select d.*, c.* from DEPT d, CODES c", "UPG_PLAIN");
		}

		new UpgradeProcessor(context).upgradeView("UPG_PLAIN");

		// The wildcards expand in table order; CHAR(3) is typed String and CHAR(1) is typed
		// Boolean.
		assertEquals(List.of("DEPT_ID|Integer", "NAME|String", "CODE|String", "FLAG|Boolean"),
				rows("select COLUMN_NAME,DATA_TYPE from XCNF_COLUMN where VIEW_NAME=? order by RS_INDEX", "UPG_PLAIN"));
	}

	@Test
	void keyNamingColumnTheQueryLacksFailsTheUpgrade() throws Exception {
		// The failure is wrapped in an UpgradeException whose cause is a NoSuchElementException.
		UpgradeException failure = assertThrows(UpgradeException.class, () -> new UpgradeProcessor(context).upgradeView("UPG_MISSING"));

		assertEquals("Upgrade of view UPG_MISSING failed", failure.getMessage());
		assertInstanceOf(java.util.NoSuchElementException.class, failure.getCause());
		// The key row stays as seeded and no columns are written.
		assertEquals(List.of("d|*|null"), rows("select TABLE_SYN,DB_COLUMN,RS_INDEX from XCNF_KEY where VIEW_NAME=?", "UPG_MISSING"));
		assertEquals(List.of(), rows("select COLUMN_NAME from XCNF_COLUMN where VIEW_NAME=?", "UPG_MISSING"));
	}

}
