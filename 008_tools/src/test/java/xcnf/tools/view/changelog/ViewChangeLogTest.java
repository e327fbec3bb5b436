/*
 * The static setup builds an H2 source database, fills view T9 into all sixteen tables in TABLES,
 * plus two profiles, and publishes the sign-in endpoint on it. It then runs ViewSerializationTask
 * once to write XML files into the temporary directory. Before each test, a target database is set
 * up again from the shipped scripts. XcnfDeserializer imports an exported file into that target
 * while importInto collects its progress messages. The tests compare T9's rows table by table and
 * read XCNF_VIEWCHANGELOG for change sets that ran or were marked as ran. They cover repeat
 * imports, dry runs, files without capabilities, zip archives and files that break the schema.
 */
package xcnf.tools.view.changelog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.ws.Endpoint;

import org.apache.tools.ant.Project;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.db.DatabaseSetup;
import xcnf.core.swing.progress.ProgressTrackerAdapter;
import xcnf.tools.UpgradeTestDatabase;
import xcnf.tools.ant.ViewSerializationTask;
import xcnf.tools.view.changelog.deserializer.DeserializeOption;
import xcnf.tools.view.changelog.deserializer.StandardDeserializeOption;
import xcnf.tools.view.changelog.deserializer.XcnfDeserializer;

/**
 * The view T9 with a row in every XCNF_* table is exported by the Ant task from one database and
 * imported into another one made from the shipped scripts.
 */
class ViewChangeLogTest {

	/** The tables of a view's metadata and the column naming the view. */
	private static final String[][] TABLES = { { "XCNF_VIEW", "VIEW_NAME" }, { "XCNF_TABLE", "VIEW_NAME" }, { "XCNF_KEY", "VIEW_NAME" },
			{ "XCNF_VIEW_CAP", "VIEW_NAME" }, { "XCNF_COLUMN", "VIEW_NAME" }, { "XCNF_COLUMN_CAP", "VIEW_NAME" }, { "XCNF_LINK", "MASTER_VIEW" },
			{ "XCNF_LINK_COLUMN", "MASTER_VIEW" }, { "XCNF_SELECT", "VIEW_NAME" }, { "XCNF_TAB", "VIEW_NAME" }, { "XCNF_PROPERTY", "VIEW_NAME" },
			{ "XCNF_KEYLIST", "VIEW_NAME" }, { "XCNF_VIEW_LAYOUT", "VIEW_NAME" }, { "XCNF_PARAMETER", "VIEW_NAME" }, { "XCNF_EE", "VIEW_NAME" },
			{ "XCNF_ZT_EE", "VIEW_NAME" } };

	/**
	 * Passed where a test wants the layout, parameter and pivot sections imported too; each of
	 * them shows up as a change set of its own in the change log.
	 */
	private static final DeserializeOption[] ALL_SECTIONS = { StandardDeserializeOption.LAYOUT, StandardDeserializeOption.PARAMETER, StandardDeserializeOption.PIVOT };

	@TempDir
	static Path directory;

	private static Endpoint signIn;
	private static ViewContext source;
	/**
	 * The directory the Ant task wrote into, shared by all tests because the export runs once.
	 */
	private static Path exported;

	private ViewContext target;
	/**
	 * The messages the deserializer issued during importInto; tests that import twice clear it in
	 * between.
	 */
	private final List<String> progress = new ArrayList<>();

	private static String url(String name) {
		// Each name gives its own H2 file in the temporary directory, with DatabaseSetup.SETTINGS
		// appended, so source and target are separate databases.
		return "jdbc:h2:file:" + directory.resolve(name) + DatabaseSetup.SETTINGS;
	}

	@BeforeAll
	static void exportViewWithTheAntTask() throws Exception {
		String url = url("source");
		// Creates the schema in the source database before the rows below are inserted as sa.
		DatabaseSetup.setup(url, "sa", "");
		try (Connection connection = DriverManager.getConnection(url, "sa", "")) {
			// Profile 2 has TYPE 1 and profile 9 has TYPE 2, and T9 gets a capability row for
			// each, so the export's choice of profiles can be checked.
			insert(connection, "XCNF_PROFILE", "PROFILE_NR", 2, "TYPE", 1);
			insert(connection, "XCNF_PROFILE", "PROFILE_NR", 9, "TYPE", 2);
			// a query of 4000 + 20 characters: VQ2 holds the first 4000, VQ1 the rest
			insert(connection, "XCNF_VIEW", "VIEW_NAME", "T9", "RELEVANT_NR", 3, "VIEW_TITLE", "Test", "VQ2", "select ID, NAME" + " ".repeat(3985),
					"VQ1", "from T9_TABLE where 1", "VIEW_ORDER", "ID", "SELECT_FIRST", "1", "M_EXPERT_LEVEL", 1, "CONFIGURATION", "conf");
			insert(connection, "XCNF_TABLE", "VIEW_NAME", "T9", "TABLE_SYN", "t", "DB_TABLE", "T9_TABLE");
			insert(connection, "XCNF_KEY", "VIEW_NAME", "T9", "TABLE_SYN", "t", "COLUMN_SYN", "ID", "DB_COLUMN", "ID", "RS_INDEX", 1, "ID_KEY", "1");
			insert(connection, "XCNF_VIEW_CAP", "VIEW_NAME", "T9", "PROFILE_NR", 2, "VIEWABLE", "1", "EDITABLE", "1", "USR_WHERE", "ID > 0");
			// This row belongs to profile 9, of TYPE 2, and is expected to stay behind in the
			// export.
			insert(connection, "XCNF_VIEW_CAP", "VIEW_NAME", "T9", "PROFILE_NR", 9, "VIEWABLE", "1");
			insert(connection, "XCNF_COLUMN", "VIEW_NAME", "T9", "COLUMN_NAME", "ID", "TOOL_TIP", "<key>", "TABLE_SYN", "t", "RS_INDEX", 1, "SQL_TYPE", 4, "NOT_NULL", "1");
			insert(connection, "XCNF_COLUMN", "VIEW_NAME", "T9", "COLUMN_NAME", "NAME", "COLUMN_LABEL", "Name", "RS_INDEX", 2, "DATA_TYPE", "String");
			insert(connection, "XCNF_COLUMN_CAP", "VIEW_NAME", "T9", "COLUMN_NAME", "ID", "PROFILE_NR", 2, "EDITABLE", 1, "WRITEABLE", 0, "READABLE", "1");
			insert(connection, "XCNF_LINK", "MASTER_VIEW", "T9", "LINK_NAME", "L1", "DETAIL_VIEW", "T9", "PANE_POS", 1, "HAS_BUTTON", "1", "STATUS", 0);
			insert(connection, "XCNF_LINK_COLUMN", "MASTER_VIEW", "T9", "LINK_NAME", "L1", "DETAIL_COLUMN", "ID", "MASTER_COLUMN", "ID", "KEY_LINK", "1");
			insert(connection, "XCNF_SELECT", "VIEW_NAME", "T9", "CRITERIA_NAME", "C1", "SQL_TEMPLATE", "NAME like ?", "SELECT_ENABLED", "1");
			insert(connection, "XCNF_TAB", "VIEW_NAME", "T9", "MASK_PANE", "F1", "PANE_POSITION", 1, "PANE_PARAMS", "@@@", "PANE_SPEC", "cols=2", "ON_TOP", "1");
			insert(connection, "XCNF_PROPERTY", "VIEW_NAME", "T9", "NAME", "P1", "TYPE", 1, "V1", "value", "DYNAMIC", 1);
			insert(connection, "XCNF_KEYLIST", "SL_NAME", "SL_T9", "VIEW_NAME", "T9", "ON_DEMAND", "1", "KEY_COLUMN", "ID");
			insert(connection, "XCNF_VIEW_LAYOUT", "VIEW_NAME", "T9", "PROFILE_NR", 0, "CONTEXT", "*", "X_WIDTH", 800, "EXPERT_LEVEL", 3, "COLUMN_LAYOUT", "ID:80");
			insert(connection, "XCNF_PARAMETER", "VIEW_NAME", "T9", "PROFILE_NR", 0, "CONTEXT", "*", "NAME", "limit", "VALUE", "100");
			insert(connection, "XCNF_EE", "VIEW_NAME", "T9", "PROFILE_NAME", "P", "ERZ_BENUTZER_NR", 1, "SORT_ALL", 1);
			insert(connection, "XCNF_ZT_EE", "VIEW_NAME", "T9", "PROFILE_NAME", "P", "ERZ_BENUTZER_NR", 1, "ID", 1, "COLUMN_NAME", "NAME", "COLUMN_TYPE", 1, "IS_KEY", 1, "AGG_DISPLAY", 0);
		}
		// Published before the task runs, over the source database that the export reads.
		signIn = UpgradeTestDatabase.publishSignIn(url);
		source = new ViewContext(new XCNFDataSource(url, "app_user", "CHANGE_ME"), Map.of());

		exported = directory.resolve("exported");
		ViewSerializationTask task = new ViewSerializationTask();
		// Outside a build file the task is set up by hand: a Project, the output directory and the
		// selection T9%.
		task.setProject(new Project());
		task.setDirectory(exported.toString());
		task.setSelect("T9%");
		task.execute();
	}

	@AfterAll
	static void stop() {
		source.destroy();
		signIn.stop();
		System.clearProperty("xcnf.auth.wsdl");
	}

	@BeforeEach
	void emptyTarget() throws Exception {
		String url = url("target");
		// The same target file name serves every test, and the tests rely on this setup leaving no
		// T9 rows and no change-log rows.
		DatabaseSetup.setup(url, "sa", "");
		target = new ViewContext(new XCNFDataSource(url, "app_user", "CHANGE_ME"), Map.of());
	}

	@AfterEach
	void destroyTarget() {
		target.destroy();
	}

	private static void insert(Connection connection, String table, Object... columnsAndValues) throws Exception {
		// Takes column names and values in turns. For example, ("A", 1, "B", "x") gives insert
		// into T(A,B)values(?,?) with 1 and "x". An odd count runs past the array's end.
		List<Object> columns = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			columns.add(columnsAndValues[i]);
			values.add(columnsAndValues[i + 1]);
		}
		UpgradeTestDatabase.insert(connection, "insert into " + table + "(" + columns.stream().map(String::valueOf).collect(Collectors.joining(",")) + ")values("
				+ columns.stream().map(column -> "?").collect(Collectors.joining(",")) + ")", values.toArray());
	}

	private static List<Map<String, Object>> rows(ViewContext context, String[] table) {
		// Selects T9's rows of one TABLES entry, ordered by the first three columns, so that lists
		// from source and target compare in the same order.
		return new JdbcTemplate(context.getDataSource()).queryForList("select * from " + table[0] + " where " + table[1] + "='T9' order by 1,2,3");
	}

	private List<String> changeLogRows() {
		// One line per change set, holding its ID and EXECTYPE, in the order the change sets were
		// executed.
		return new JdbcTemplate(target.getDataSource()).queryForList("select ID||' '||EXECTYPE from XCNF_VIEWCHANGELOG order by ORDEREXECUTED", String.class);
	}

	private void importInto(ViewContext context, Resource file, DeserializeOption... options) throws IOException {
		// Only issue is overridden, so the adapter's other progress callbacks keep their
		// behaviour; each message lands in progress.
		new XcnfDeserializer(context, new ProgressTrackerAdapter() {
			@Override
			public void issue(String message) {
				progress.add(message);
			}
		}).deserialize(file, null, options);
	}

	private static FileSystemResource exportedFile(String name) {
		return new FileSystemResource(exported.resolve(name));
	}

	@Test
	void exportImportedIntoEmptySchemaGivesSameRowsAndRecordsEachChangeSet() throws Exception {
		// Imports through views.viewlist.xml with every section enabled, after which T9's rows
		// must match table by table.
		importInto(target, exportedFile("views.viewlist.xml"), ALL_SECTIONS);

		for (String[] table : TABLES) {
			List<Map<String, Object>> expected = rows(source, table);
			if (table[0].equals("XCNF_VIEW_CAP")) {
				// only capabilities of profiles of type 1 are exported
				expected.removeIf(row -> !Integer.valueOf(2).equals(row.get("PROFILE_NR")));
			}
			// The table name is the assertion message, so a failure names the table that differs.
			assertEquals(expected, rows(target, table), table[0]);
		}
		// Four change sets, one for each section, each executed once, in the order view, layout,
		// parameter, pivot.
		assertEquals(List.of("T9-VIEW EXECUTED", "T9-LAYOUT EXECUTED", "T9-PARAMETER EXECUTED", "T9-PIVOT EXECUTED"), changeLogRows());
	}

	@Test
	void importingAgainSkipsEveryChangeSet() throws Exception {
		// The first import writes the rows and four change sets; its rows are kept per table to
		// compare with the state after the second import.
		importInto(target, exportedFile("T9.xml"), ALL_SECTIONS);
		List<List<Map<String, Object>>> imported = new ArrayList<>();
		for (String[] table : TABLES) {
			imported.add(rows(target, table));
		}
		// Cleared so that the messages checked below come from the second import alone.
		progress.clear();

		importInto(target, exportedFile("T9.xml"), ALL_SECTIONS);

		for (int i = 0; i < TABLES.length; i++) {
			assertEquals(imported.get(i), rows(target, TABLES[i]), TABLES[i][0]);
		}
		assertTrue(progress.containsAll(List.of("Skipped T9", "Skipped T9 layouts", "Skipped T9 parameters", "Skipped T9 pivots")), progress.toString());
		assertFalse(progress.stream().anyMatch(message -> message.startsWith("Updated")), progress.toString());
		// Entries 0 to 3 are the first import's EXECUTED rows, and the second import adds four
		// MARK_RAN rows at 4 to 7.
		assertEquals(List.of("T9-VIEW MARK_RAN", "T9-LAYOUT MARK_RAN", "T9-PARAMETER MARK_RAN", "T9-PIVOT MARK_RAN"), changeLogRows().subList(4, 8));
	}

	@Test
	void dryRunReportsTheUpdateAndWritesNothing() throws Exception {
		// With DRY_RUN alone, the progress must still report Updated T9, while every table and the
		// change log stay empty.
		importInto(target, exportedFile("T9.xml"), StandardDeserializeOption.DRY_RUN);

		assertTrue(progress.contains("Updated T9"), progress.toString());
		for (String[] table : TABLES) {
			assertEquals(List.of(), rows(target, table), table[0]);
		}
		assertEquals(List.of(), changeLogRows());
	}

	@Test
	void viewWithoutRightsIsImportedWithoutThem() throws Exception {
		// Cuts the whole capabilities element out of the exported T9.xml; (?s) lets .* run across
		// lines, and greedily up to the last closing tag.
		Path noRights = Files.writeString(directory.resolve("noRights.xml"),
				Files.readString(exported.resolve("T9.xml")).replaceAll("(?s)<capabilities>.*</capabilities>", ""));
		importInto(target, new FileSystemResource(noRights));
		assertEquals(1, rows(target, TABLES[0]).size());
		// TABLES[3] is XCNF_VIEW_CAP. The view arrives without its rights, and the import does not
		// fail.
		assertEquals(List.of(), rows(target, TABLES[3]));
	}

	@Test
	void zipImportTakesTheLeastDeepXmlFilesOnly() throws Exception {
		// the walk meets the nested file first (a zip lists the entries written last first)
		Path zip = directory.resolve("nested.zip");
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("views/T9.xml"));
			out.write(Files.readAllBytes(exported.resolve("T9.xml")));
			out.putNextEntry(new ZipEntry("a/b/c/other.xml"));
			out.write("<other/>".getBytes());
		}
		// One XCNF_VIEW row for T9 shows that the shallow file was imported.
		importInto(target, new FileSystemResource(zip));
		assertEquals(1, rows(target, TABLES[0]).size());
	}

	@Test
	void fileNotMatchingTheSchemaIsRefusedAndNothingIsWritten() throws Exception {
		// Renaming every rsIndex element breaks the schema while the XML stays well formed.
		Path invalid = Files.writeString(directory.resolve("invalid.xml"), Files.readString(exported.resolve("T9.xml")).replace("<rsIndex>", "<rsIdx>").replace("</rsIndex>", "</rsIdx>"));

		// The valid T9.xml comes first in the array, and the asserts below expect nothing from it
		// to be written, so every file must be checked before any is imported.
		assertThrows(IOException.class, () -> new XcnfDeserializer(target).deserialize(new Resource[] { exportedFile("T9.xml"), new FileSystemResource(invalid) }, null));

		assertEquals(List.of(), rows(target, TABLES[0]));
		// No change-log rows either, so the refused import leaves the target as setup made it.
		assertEquals(List.of(), changeLogRows());
	}

}
