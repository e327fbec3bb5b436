/*
 * Opens the Admin screens on a JDesktopPane inside a plain JFrame, over a database that
 * UpgradeTestDatabase creates once for the class. Each job is checked by the rows it leaves in the
 * XCNF_* tables. Internal frames are disposed after each test, but the database keeps what earlier
 * tests wrote. Helper Steps answer dialogs: type text, pick table rows, choose a file. press
 * clicks a named button while those steps run. select, detail and value drive panels on the event
 * dispatch thread, and rows and execute reach the database over the URL directly.
 */
package xcnf.tools.view.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.tools.SwingTestSupport.answering;
import static xcnf.tools.SwingTestSupport.button;
import static xcnf.tools.SwingTestSupport.click;
import static xcnf.tools.SwingTestSupport.find;
import static xcnf.tools.SwingTestSupport.onEdt;

import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.StdFunc.ActionType;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XSrcData;
import xcnf.tools.SwingTestSupport;
import xcnf.tools.SwingTestSupport.Step;
import xcnf.tools.UpgradeTestDatabase;
import xcnf.tools.view.model.ImplementorSearchModel;
import xcnf.tools.view.model.XViewFrameModel;
import xcnf.tools.view.panel.cmd.CmdPanelView;

/**
 * The Admin screens of XCNF-Developer on the shipped seed plus the upgrade test database (needs a
 * display, e.g. Xvfb): each job is driven through the panels' own buttons, and the dialogs they
 * open are answered like a user would.
 */
class AdminScreensTest {

	@TempDir
	static Path directory;

	private static String url;
	private static ViewContext context;
	private static JFrame window;

	@BeforeAll
	static void openDesktop() throws Exception {
		url = UpgradeTestDatabase.create(directory);
		context = new ViewContext(new XCNFDataSource(url, "app_user", "CHANGE_ME"), Map.of());
		// The desktop is registered on XcnfInternalFrame and the window on Global before any view
		// frame is generated; open, closeFrames and frameTitles all use that desktop.
		onEdt(() -> {
			window = new JFrame("Admin");
			JDesktopPane desktop = new JDesktopPane();
			window.setContentPane(desktop);
			XcnfInternalFrame.setDesktop(desktop);
			Global.setMainFrame(window);
			window.setSize(1200, 900);
			window.setVisible(true);
			return null;
		});
	}

	@AfterAll
	static void closeDesktop() throws Exception {
		onEdt(() -> {
			Arrays.stream(Window.getWindows()).forEach(Window::dispose);
			return null;
		});
		// Cleared after the windows are gone, so no later test class finds a disposed desktop.
		XcnfInternalFrame.setDesktop(null);
		context.destroy();
	}

	@AfterEach
	void closeFrames() throws Exception {
		onEdt(() -> {
			// Only the internal frames go between tests; the desktop window stays for the next
			// test.
			Arrays.stream(XcnfInternalFrame.getDesktop().getAllFrames()).forEach(frame -> frame.dispose());
			return null;
		});
	}

	// ---------------------------------------------------------------- helpers

	private static Step type(String text) {
		// Writes the text into the dialog's first text field, after which the step presses OK.
		return new Step("OK", dialog -> find(dialog, JTextField.class).get(0).setText(text));
	}

	/** Selects the rows of the pick dialog's table whose column holds one of the values, then OK. */
	private static Step pick(String column, Object... values) {
		// Matches rows in model order and maps each to view order, since the table may be sorted.
		// If no value matches, nothing is selected, but OK is still pressed.
		return new Step("OK", dialog -> {
			JTable table = find(dialog, JTable.class).get(0);
			ViewModel model = (ViewModel) table.getModel();
			table.clearSelection();
			for (int row = 0; row < model.getRowCount(); row++) {
				if (Arrays.asList(values).contains(ViewModels.getValueAt(model, row, column))) {
					int viewRow = table.convertRowIndexToView(row);
					table.addRowSelectionInterval(viewRow, viewRow);
				}
			}
		});
	}

	private static Step chooseFile(Path file) {
		// No button text is given, so closing the chooser is left to approveSelection.
		return new Step(null, dialog -> {
			JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
			chooser.setSelectedFile(file.toFile());
			chooser.approveSelection();
		});
	}

	/** Clicks the button of the panel while the steps answer the dialogs that show meanwhile (see {@link SwingTestSupport#answering}). */
	private static void press(Container panel, String buttonText, Step... steps) throws Exception {
		answering(() -> {
			// A missing button fails the test at once with the button's text, instead of doing
			// nothing.
			button(panel, buttonText).orElseThrow(() -> new AssertionError("no button " + buttonText)).doClick();
			return null;
		}, steps);
	}

	private static SimpleViewPanel open(String viewName) throws Exception {
		return onEdt(() -> {
			// Generates the frame from the view's metadata, shows it and returns its panel. A
			// panel that is not a SimpleViewPanel fails with ClassCastException.
			ViewFrame frame = ViewFrameGenerator.generator(context).viewName(viewName).generateViewFrame();
			frame.setVisible(true);
			return (SimpleViewPanel) frame.getViewPanel();
		});
	}

	private static void select(ViewPanel panel, String column, Object... values) throws Exception {
		// Replaces the selection with every row whose column holds one of the values, converted to
		// view order, as pick does in dialogs.
		onEdt(() -> {
			JTable table = panel.getJTable();
			table.clearSelection();
			ViewModel model = panel.getViewModel();
			IntStream.range(0, model.getRowCount()).filter(row -> Arrays.asList(values).contains(ViewModels.getValueAt(model, row, column)))
					.map(table::convertRowIndexToView).forEach(row -> table.addRowSelectionInterval(row, row));
			return null;
		});
	}

	private static ViewPanel detail(SimpleViewPanel master, String name) throws Exception {
		return onEdt(() -> {
			ViewPanel detail = master.getTabbedViewPanel().getPanelByName(name);
			// Selecting the tab makes the detail the visible panel before the tests read it or
			// press its buttons.
			master.getTabbedViewPanel().setSelectedComponent(detail.getComponent());
			return detail;
		});
	}

	private static List<String> rows(String sql, Object... values) throws Exception {
		// Each row comes back as one string with its columns joined by |, as in DEPT_ID|1.
		return UpgradeTestDatabase.rows(url, sql, values);
	}

	private static void execute(String sql, Object... values) throws Exception {
		// Runs any statement, not only inserts, as sa over its own connection, outside the context
		// under test.
		try (Connection connection = DriverManager.getConnection(url, "sa", "")) {
			UpgradeTestDatabase.insert(connection, sql, values);
		}
	}

	// ---------------------------------------------------------------- jobs

	@Test
	void adminButtonsOpenTheirScreensWithTheClassesOfTheirMetadata() throws Exception {
		// The buttons of the Admin app in pane order, each given as label|view.
		List<String> buttons = rows("select BUTTON_LABEL, VIEW_NAME from XCNF_BUTTON where APP_NAME='Admin' order by PANE_POS");
		assertEquals(List.of("Buttons|XButton", "Schlüssellisten|XCNF_KEYLIST", "Views|XView", "DIP-Test|XCNF_DIP_TEST", "Cmd-Panels|XImplementor"), buttons);
		for (String button : buttons) {
			// Every button's view must open and show; the assertion message names the label|view
			// pair.
			assertTrue(open(button.split("\\|")[1]).isShowing(), button);
		}
		SimpleViewPanel views = open("XView");
		assertInstanceOf(ViewPanelView.class, views);
		assertInstanceOf(XViewFrameModel.class, views.getViewModel().getBaseModel());
		assertInstanceOf(CmdPanelView.class, find(views, CmdPanelView.class).get(0));
		// the model joins VQ2..VQ5 and VQ1 into QUERY and shows the option bits of PROPERTIES
		execute("update XCNF_VIEW set VQ2='select DEPT_ID ', VQ1='from DEPT', PROPERTIES=? where VIEW_NAME='UPG_PLAIN'", 0x403);
		// Reloads the list so that the update made straight on the database shows in the model.
		onEdt(() -> {
			views.refresh(false, false, null);
			return null;
		});
		int plain = ViewModels.findRowByStringValue(views.getViewModel(), "VIEW_NAME", "UPG_PLAIN");
		assertEquals("select DEPT_ID from DEPT", ViewModels.getValueAt(views.getViewModel(), plain, "QUERY"));
		assertEquals(3, ViewModels.getValueAt(views.getViewModel(), plain, "OPTIONS"));
		// XCNF_SL_OPTION has exactly one row in its Schlüssellisten detail.
		select(views, "VIEW_NAME", "XCNF_SL_OPTION");
		assertEquals(1, detail(views, "Schlüssellisten").getViewModel().getRowCount());
		// XLink has rows in its Spalten, Schlüssel and Links details, and its Link-Columns link
		// has two columns in the nested detail.
		select(views, "VIEW_NAME", "XLink");
		for (String name : List.of("Spalten", "Schlüssel", "Links")) {
			assertTrue(detail(views, name).getViewModel().getRowCount() > 0, name);
		}
		ViewPanel links = detail(views, "Links");
		select(links, "LINK_NAME", "Link-Columns");
		assertEquals(2, detail((SimpleViewPanel) links, "Link-Columns").getViewModel().getRowCount());
		ViewModel classes = open("XImplementor").getViewModel();
		assertInstanceOf(ImplementorSearchModel.class, classes.getBaseModel());
		// The class list's first column names classes, and CmdPanelView must be among them.
		assertTrue(IntStream.range(0, classes.getRowCount()).anyMatch(row -> CmdPanelView.class.getName().equals(classes.getValueAt(row, 0))));
		// Each of these XSrcData sources must give a non-empty model on this database.
		for (String pick : List.of("XViewName", "XColumnName", "XCNF_COLUMN", "XCNF_LINK", "XCNF_LINK_COLUMN", "XCNF_SL_EDITOR", "XCNF_SL_OPTION", "XCNF_SL_COLUMN")) {
			assertTrue(XSrcData.getViewModel(context, pick, null).getRowCount() > 0, pick);
		}
	}

	/** One row for the view in each table of the view list's delete and rename, and buttons at 2 and 3 of 4. */
	private static void fillAllTables(String view) throws Exception {
		execute("insert into XCNF_VIEW(VIEW_NAME,VQ1) values(?,'select 1 A from DUAL')", view);
		for (String sql : List.of("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME) values(?,'A')",
				"insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR) values(?,'A',0)", "insert into XCNF_KEY(VIEW_NAME,TABLE_SYN,COLUMN_SYN) values(?,'*','A')",
				"insert into XCNF_KEYLIST(SL_NAME,VIEW_NAME) values(?||'_SL',?)", "insert into XCNF_LINK(MASTER_VIEW,LINK_NAME,DETAIL_VIEW) values(?,'L',?)",
				"insert into XCNF_LINK(MASTER_VIEW,LINK_NAME,DETAIL_VIEW) values('UPG_MISSING',?,?)",
				"insert into XCNF_LINK_COLUMN(MASTER_VIEW,LINK_NAME,DETAIL_COLUMN) values(?,'L','A')",
				"insert into XCNF_LINK_COLUMN(MASTER_VIEW,LINK_NAME,DETAIL_COLUMN) select 'UPG_MISSING',?,'A' from DUAL where ? is not null",
				"insert into XCNF_PROPERTY(VIEW_NAME,NAME) values(?,'P')", "insert into XCNF_SELECT(VIEW_NAME,CRITERIA_NAME) values(?,'C')",
				"insert into XCNF_TAB(VIEW_NAME,MASK_PANE) values(?,'M')", "insert into XCNF_TABLE(VIEW_NAME,TABLE_SYN) values(?,'t')",
				"insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR) values(?,0)", "insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values(?,0,'*')",
				"insert into XCNF_PARAMETER(VIEW_NAME,PROFILE_NR,CONTEXT,NAME) values(?,0,'*','P')")) {
			// Statements with two ? placeholders get the view name twice, the rest once. For
			// example, the keylist insert binds view||'_SL' and then view.
			execute(sql, (Object[]) (sql.chars().filter(c -> c == '?').count() == 2 ? new Object[] { view, view } : new Object[] { view }));
		}
		// Buttons B1 to B4 of the app view_APP: B2 and B3 open the view and B1 and B4 open XView,
		// so deleting the view leaves a gap between B1 and B4.
		for (int position = 1; position <= 4; position++) {
			execute("insert into XCNF_BUTTON(APP_NAME,BUTTON_LABEL,VIEW_NAME,PANE_POS) values(?,?,?,?)", view + "_APP", "B" + position,
					position == 2 || position == 3 ? view : "XView", position);
		}
	}

	/** How many rows each table of the view list's delete and rename has for the view. */
	private static List<Integer> countsInAllTables(String view) throws Exception {
		List<Integer> counts = new ArrayList<>();
		// One count per table and column pair from ViewPanelView.getTables, in that order, so the
		// lists of two views compare position by position.
		for (String[] table : ViewPanelView.getTables()) {
			counts.add(rows("select 1 from " + table[0] + " where " + table[1] + "=?", view).size());
		}
		return counts;
	}

	@Test
	void insertChecksTheNameAndInsertCopyDuplicatesTheView() throws Exception {
		SimpleViewPanel views = open("XView");
		// The first two names, one with a blank and one that exists, are each followed by an OK on
		// a message before the name is asked for again. The padded third name is saved as
		// NEW_VIEW.
		press(views, "Neu", type("a b"), click("OK"), type("UPG_JOIN"), click("OK"), type(" NEW_VIEW "));
		press(views, "Speichern");
		assertEquals(List.of("NEW_VIEW"), rows("select VIEW_NAME from XCNF_VIEW where VIEW_NAME like 'NEW%'"));

		select(views, "VIEW_NAME", "XButton");
		// The copy, confirmed with OK, is named XButton_KOPIE and takes XButton's key rows along.
		press(views, "Kopie einfügen", click("OK"));
		assertEquals(rows("select TABLE_SYN, COLUMN_SYN from XCNF_KEY where VIEW_NAME='XButton'"),
				rows("select TABLE_SYN, COLUMN_SYN from XCNF_KEY where VIEW_NAME='XButton_KOPIE'"));
		// After the copy, the selected row is the new view.
		assertEquals("XButton_KOPIE", onEdt(() -> ViewModels.getValueAt(views.getViewModel(), views.getJTable().getSelectedRow(), "VIEW_NAME")));
	}

	@Test
	@Timeout(60)
	void insertCopyWhoseNameCheckFailsOnTheDatabaseCanBeCancelled() throws Exception {
		SimpleViewPanel views = open("XView");
		select(views, "VIEW_NAME", "XButton");
		// With XCNF_VIEW renamed away, the copy's name check fails on the database. The dialog
		// that follows is closed with the look and feel's cancel text, and the 60-second timeout
		// fails the test if that does not end it.
		execute("alter table XCNF_VIEW rename to XCNF_VIEW_GONE");
		try {
			press(views, "Kopie einfügen", click("OK"), click(UIManager.getString("OptionPane.cancelButtonText")));
		} finally {
			// Restored in finally, since the later tests need XCNF_VIEW under its own name.
			execute("alter table XCNF_VIEW_GONE rename to XCNF_VIEW");
		}
	}

	@Test
	void deleteRemovesTheViewFromAllTablesAndClosesTheButtonGap() throws Exception {
		fillAllTables("DEL_V");
		List<Integer> filled = countsInAllTables("DEL_V");
		// Every table holds the view first, so zero counts after the delete show that each table
		// was cleared.
		assertTrue(filled.stream().allMatch(count -> count > 0), filled.toString());
		SimpleViewPanel views = open("XView");
		select(views, "VIEW_NAME", "DEL_V");
		// The confirmation's button is also labelled Löschen.
		press(views, "Löschen", click("Löschen"));
		assertEquals(filled.stream().map(count -> 0).toList(), countsInAllTables("DEL_V"));
		// The UPG_MISSING link columns named after the view are removed as well, matched by
		// LINK_NAME.
		assertEquals(List.of(), rows("select 1 from XCNF_LINK_COLUMN where LINK_NAME='DEL_V'"));
		// B2 and B3 opened the deleted view and are gone. B4 moves from position 4 up to 2,
		// closing the gap.
		assertEquals(List.of("B1|1", "B4|2"), rows("select BUTTON_LABEL, PANE_POS from XCNF_BUTTON where APP_NAME='DEL_V_APP' order by 2"));
	}

	@Test
	void renameRenamesTheViewInAllTables() throws Exception {
		fillAllTables("REN_V");
		List<Integer> filled = countsInAllTables("REN_V");
		SimpleViewPanel views = open("XView");
		select(views, "VIEW_NAME", "REN_V");
		// Rename asks only for the new name. Afterwards the counts under REN_W match the filled
		// ones table for table, and none remain under REN_V.
		press(views, "Rename", type("REN_W"));
		assertEquals(filled, countsInAllTables("REN_W"));
		assertEquals(filled.stream().map(count -> 0).toList(), countsInAllTables("REN_V"));
	}

	/** A view over DEPT with its key and the default profile's rights, and two departments. */
	private static void deptView(String view) throws Exception {
		execute("insert into XCNF_VIEW(VIEW_NAME,VQ1) values(?,'select d.DEPT_ID, d.NAME from DEPT d')", view);
		execute("insert into XCNF_KEY(VIEW_NAME,TABLE_SYN,COLUMN_SYN,DB_COLUMN,ID_KEY,WRITE_KEY) values(?,'d','DEPT_ID','DEPT_ID','x','x')", view);
		execute("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE,EDITABLE) values(?,0,'x','x')", view);
		// merge keeps DEPT at the two rows 10 and 20, however many tests call this.
		execute("merge into DEPT(DEPT_ID,NAME) key(DEPT_ID) values(10,'Labor'),(20,'Feld')");
	}

	private static List<String> frameTitles() throws Exception {
		// The titles of all internal frames, sorted, so the check doesn't depend on stacking
		// order.
		return onEdt(() -> Arrays.stream(XcnfInternalFrame.getDesktop().getAllFrames()).map(frame -> frame.getTitle()).sorted().toList());
	}

	@Test
	void cmdPanelViewUpgradesShowsResetsTheLayoutAndChecksTheView() throws Exception {
		deptView("CPV_DEPT");
		// Layout rows for profiles 0 and 2; the reset below must leave profile 0 alone.
		execute("insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT) values('CPV_DEPT',0,'*'),('CPV_DEPT',2,'*')");
		// CPV_BROKEN queries a table that does not exist, for the failing check at the end.
		execute("insert into XCNF_VIEW(VIEW_NAME,VQ1) values('CPV_BROKEN','select m.A from MISSING_TABLE m')");
		execute("insert into XCNF_VIEW_CAP(VIEW_NAME,PROFILE_NR,VIEWABLE) values('CPV_BROKEN',0,'x')");
		SimpleViewPanel views = open("XView");
		select(views, "VIEW_NAME", "CPV_DEPT");
		// Upgrade fills VIEW_KEYS and the column rows from the view's query: DEPT_ID at result
		// index 1 and NAME at 2.
		press(views, "Upgrade");
		assertEquals(List.of(" 1 1 1 d - DEPT 1 1 1 2"), rows("select VIEW_KEYS from XCNF_VIEW where VIEW_NAME='CPV_DEPT'"));
		assertEquals(List.of("DEPT_ID|1", "NAME|2"), rows("select COLUMN_NAME, RS_INDEX from XCNF_COLUMN where VIEW_NAME='CPV_DEPT' order by 2"));

		// the action flags are columns of the view list: set there, the data frame offers the actions
		onEdt(() -> {
			ViewModel model = views.getViewModel();
			int row = ViewModels.findRowByStringValue(model, "VIEW_NAME", "CPV_DEPT");
			// INSERT_BUTTON is editable in the list. Setting it and saving is what gives the frame
			// opened by Data an insert action.
			assertTrue(model.isCellEditable(row, model.findColumn("INSERT_BUTTON")));
			model.setValueAt(Boolean.TRUE, row, model.findColumn("INSERT_BUTTON"));
			return null;
		});
		press(views, "Speichern");
		press(views, "Data");
		assertTrue(onEdt(() -> Arrays.stream(XcnfInternalFrame.getDesktop().getAllFrames())
				.anyMatch(frame -> "CPV_DEPT".equals(frame.getTitle()) && ((SimpleViewPanel) ((ViewFrame) frame).getViewPanel()).getStdFunc().getAction(ActionType.INSERT) != null)));
		// Data and Show each open a frame titled CPV_DEPT, beside the Views list.
		press(views, "Show");
		assertEquals(List.of("CPV_DEPT", "CPV_DEPT", "Views"), frameTitles());
		// Reset Layout, confirmed with OK, removes every layout row of the view except profile
		// 0's.
		press(views, "Reset Layout", click("OK"));
		assertEquals(List.of("0"), rows("select PROFILE_NR from XCNF_VIEW_LAYOUT where VIEW_NAME='CPV_DEPT'"));
		List<String> messages = new ArrayList<>();
		// The texts of the check's dialog are collected before Schließen closes it.
		press(views, "Check View", new Step("Schließen", dialog -> find(dialog, JTextComponent.class).forEach(text -> messages.add(text.getText()))));
		// A working view is named in the result, and no Can't message appears.
		assertTrue(String.join("", messages).contains("CPV_DEPT") && !String.join("", messages).contains("Can't"), messages.toString());

		// a broken view is reported with its cause in the check's own dialog
		select(views, "VIEW_NAME", "CPV_BROKEN");
		messages.clear();
		press(views, "Check View", new Step("Schließen", dialog -> find(dialog, JTextComponent.class).forEach(text -> messages.add(text.getText()))));
		// The cause, with the name of the missing table, must appear in the same dialog.
		assertTrue(String.join("", messages).contains("Can't open view CPV_BROKEN (") && String.join("", messages).contains("MISSING_TABLE\" not found"),
				messages.toString());
	}

	@Test
	void cmdPanelViewExportsAndImportsViewsAsXmlAndTheirRowsAsXde() throws Exception {
		deptView("XML_DEPT");
		SimpleViewPanel views = open("XView");
		select(views, "VIEW_NAME", "XML_DEPT");
		press(views, "Upgrade");
		Path xml = Files.createDirectories(directory.resolve("xml"));
		// The chooser gets the directory, and the export writes XML_DEPT.xml into it, which the
		// imports below read.
		press(views, "XML-Export", chooseFile(xml), click("Schließen"));
		List<String> definition = rows("select COLUMN_NAME, DATA_TYPE, RS_INDEX from XCNF_COLUMN where VIEW_NAME='XML_DEPT' order by 1");
		// After the delete there is no definition left, so the import has to bring the view back
		// in full.
		press(views, "Löschen", click("Löschen"));
		assertEquals(List.of(), rows("select 1 from XCNF_VIEW where VIEW_NAME='XML_DEPT'"));
		// The dry run writes nothing, so the view stays deleted.
		press(views, "XML-Import (Dry-Run)", chooseFile(xml.resolve("XML_DEPT.xml")), click("Schließen"));
		assertEquals(List.of(), rows("select 1 from XCNF_VIEW where VIEW_NAME='XML_DEPT'"));
		press(views, "XML-Import", chooseFile(xml.resolve("XML_DEPT.xml")), click("Schließen"));
		// The column definition read before the delete comes back unchanged.
		assertEquals(definition, rows("select COLUMN_NAME, DATA_TYPE, RS_INDEX from XCNF_COLUMN where VIEW_NAME='XML_DEPT' order by 1"));

		// XDE: the rows of the view go into a file and come back from it
		select(views, "VIEW_NAME", "XML_DEPT");
		Path xde = directory.resolve("dept.xde");
		press(views, "XDE-Export", chooseFile(xde));
		// DEPT is emptied straight on the database, so the two rows after the import can only come
		// from the file.
		execute("delete from DEPT");
		press(views, "XDE-Import", chooseFile(xde));
		assertEquals(List.of("10|Labor", "20|Feld"), rows("select DEPT_ID, NAME from DEPT order by 1"));
	}

	private static Object value(ViewPanel panel, String keyColumn, Object key, String column) throws Exception {
		// Finds the first row whose keyColumn equals key and returns the column's value from it;
		// if there is no such row, NoSuchElementException is thrown.
		return onEdt(() -> {
			ViewModel model = panel.getViewModel();
			int row = IntStream.range(0, model.getRowCount()).filter(candidate -> key.equals(ViewModels.getValueAt(model, candidate, keyColumn))).findFirst()
					.orElseThrow();
			return ViewModels.getValueAt(model, row, column);
		});
	}

	@Test
	void cmdPanelColumnSetsKeylistAndEditorRenamesAndCopiesFromAView() throws Exception {
		deptView("CPC_DEPT");
		SimpleViewPanel views = open("XView");
		select(views, "VIEW_NAME", "CPC_DEPT");
		// Upgrade creates the column rows that the Spalten detail lists.
		press(views, "Upgrade");
		select(views, "VIEW_NAME", "CPC_DEPT");
		ViewPanel columns = detail(views, "Spalten");
		Container panel = (Container) columns.getComponent();
		select(columns, "COLUMN_NAME", "DEPT_ID");
		// Set keylist on DEPT_ID fills the four columns read below from the picked keylist
		// XCNF_SL_OPTION.
		press(panel, "Set keylist", pick("SL_NAME", "XCNF_SL_OPTION"));
		List<Object> keylist = new ArrayList<>();
		for (String column : List.of("DATA_TYPE", "TYPE_PARAMS", "EDITOR_TYPE", "EDITOR_PARAMS")) {
			keylist.add(value(columns, "COLUMN_NAME", "DEPT_ID", column));
		}
		assertEquals(List.of("Keylist", "XCNF_SL_OPTION", "xcnf.core.keylist.KeylistEditor", "XCNF_SL_OPTION"), keylist);
		select(columns, "COLUMN_NAME", "NAME");
		// NAME gets the data type LovText, and saving stores the editor shown in the assert below
		// with it.
		press(panel, "Set data type/editor", pick("DATA_TYPE", "LovText"));
		press(panel, "Speichern");
		assertEquals(List.of("DEPT_ID|Keylist|xcnf.core.keylist.KeylistEditor", "NAME|LovText|xcnf.core.view.column.editor.LovEditor"),
				rows("select COLUMN_NAME, DATA_TYPE, EDITOR_TYPE from XCNF_COLUMN where VIEW_NAME='CPC_DEPT' order by 1"));

		select(columns, "COLUMN_NAME", "NAME");
		// The rename reaches XCNF_COLUMN_CAP as well, and the renamed row stays selected.
		press(panel, "Rename", type("DEPT_NAME"));
		assertEquals(List.of("DEPT_ID", "DEPT_NAME"), rows("select COLUMN_NAME from XCNF_COLUMN_CAP where VIEW_NAME='CPC_DEPT' order by 1"));
		assertEquals("DEPT_NAME", onEdt(() -> ViewModels.getValueAt(columns.getViewModel(), columns.getJTable().getSelectedRow(), "COLUMN_NAME")));

		// no column DEPT_NAME in XButton: the source column is picked
		press(panel, "Copy from view", pick("VIEW_NAME", "XButton"), pick("COLUMN_NAME", "BUTTON_LABEL"));
		// Label and data type come from XButton's BUTTON_LABEL, picked as the source in the second
		// dialog.
		assertEquals("Beschriftung", value(columns, "COLUMN_NAME", "DEPT_NAME", "COLUMN_LABEL"));
		assertEquals("String", value(columns, "COLUMN_NAME", "DEPT_NAME", "DATA_TYPE"));
	}

	@Test
	void cmdPanelKeyTakesTheKeysFromThePrimaryKeysOfTheQueryTables() throws Exception {
		SimpleViewPanel views = open("XView");
		select(views, "VIEW_NAME", "UPG_JOIN");
		ViewPanel keys = detail(views, "Schlüssel");
		// The dialog lists the query's tables; all of them are selected, and the keys are set up
		// from their primary keys.
		press((Container) keys.getComponent(), "Setup Key(s) from DB", new Step("OK", dialog -> {
			JList<?> tables = find(dialog, JList.class).get(0);
			tables.setSelectionInterval(0, tables.getModel().getSize() - 1);
		}));
		List<String> found = onEdt(() -> IntStream.range(0, keys.getViewModel().getRowCount()).mapToObj(row -> ViewModels.getValueAt(keys.getViewModel(), row, "COLUMN_SYN")
				+ "|" + ViewModels.getValueAt(keys.getViewModel(), row, "TABLE_SYN") + "|" + ViewModels.getValueAt(keys.getViewModel(), row, "DB_COLUMN")).sorted().toList());
		// Sorted as joined strings. Table e gives EMP_ID with its COLUMN_SYN, while table d gives
		// DB_COLUMN DEPT_ID with COLUMN_SYN null.
		assertEquals(List.of("EMP_ID|e|EMP_ID", "null|d|DEPT_ID"), found);
	}

	@Test
	void cmdPanelKeyListOpensTheViewOfAKeylistAndReloadsTheColumnsKeylist() throws Exception {
		SimpleViewPanel views = open("XView");
		select(views, "VIEW_NAME", "XCNF_SL_OPTION");
		ViewPanel keylists = detail(views, "Schlüssellisten");
		select(keylists, "SL_NAME", "XCNF_SL_OPTION");
		// Open shows the view of the selected keylist, in a frame titled Optionen.
		press((Container) keylists.getComponent(), "Open");
		assertTrue(frameTitles().contains("Optionen"));
		Keylist columnNames = context.getInstance(KeylistManager.class).getKeylist("XCNF_SL_COLUMN");
		int before = columnNames.getBaseModel().getRowCount();
		execute("insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME) values('UPG_PLAIN','A_NEW_COLUMN')");
		// The keylist keeps its rows: a column inserted on the database doesn't show until the
		// refresh button below reloads it.
		assertEquals(before, columnNames.getBaseModel().getRowCount());
		press((Container) keylists.getComponent(), "Columns-Schlüsselliste aktualisieren");
		assertEquals(before + 1, columnNames.getBaseModel().getRowCount());
	}

	@Test
	void cmdPanelLinkCopiesLinksWithTheirColumnsAndDeleteTakesThemAlong() throws Exception {
		SimpleViewPanel views = open("XView");
		select(views, "VIEW_NAME", "UPG_PLAIN");
		ViewPanel links = detail(views, "Links");
		// The picked links Link-Columns and Rechte are copied to UPG_PLAIN together with their
		// link columns.
		press((Container) links.getComponent(), "Copy from view", pick("LINK_NAME", "Link-Columns", "Rechte"));
		assertEquals(List.of("UPG_PLAIN|Link-Columns|XLinkColumn", "UPG_PLAIN|Rechte|XViewCap"),
				rows("select MASTER_VIEW, LINK_NAME, DETAIL_VIEW from XCNF_LINK where MASTER_VIEW='UPG_PLAIN' order by 2"));
		assertEquals(List.of("Link-Columns|LINK_NAME|LINK_NAME", "Link-Columns|MASTER_VIEW|MASTER_VIEW", "Rechte|VIEW_NAME|VIEW_NAME"),
				rows("select LINK_NAME, MASTER_COLUMN, DETAIL_COLUMN from XCNF_LINK_COLUMN where MASTER_VIEW='UPG_PLAIN' order by 1, 2"));

		select(links, "LINK_NAME", "Rechte");
		// Deleting a link, confirmed with Ja, removes its link columns too.
		press((Container) links.getComponent(), "Löschen", click("Ja"));
		assertEquals(List.of("Link-Columns"), rows("select distinct LINK_NAME from XCNF_LINK_COLUMN where MASTER_VIEW='UPG_PLAIN'"));

		// copied onto two selected links, each link gets the columns of its own source
		execute("insert into XCNF_LINK(MASTER_VIEW,LINK_NAME,DETAIL_VIEW) values('UPG_JOIN','L1','XLink'),('UPG_JOIN','L2','XColumn')");
		execute("insert into XCNF_LINK_COLUMN(MASTER_VIEW,LINK_NAME,DETAIL_COLUMN) values('UPG_JOIN','L1','A'),('UPG_JOIN','L2','B')");
		select(views, "VIEW_NAME", "UPG_JOIN");
		// With both new links selected, each ends up with its own source's single column, and the
		// earlier A and B are gone.
		select(links, "LINK_NAME", "L1", "L2");
		press((Container) links.getComponent(), "Copy from view", pick("LINK_NAME", "Links", "Spalten"));
		assertEquals(List.of("L1|MASTER_VIEW", "L2|VIEW_NAME"), rows("select LINK_NAME, DETAIL_COLUMN from XCNF_LINK_COLUMN where MASTER_VIEW='UPG_JOIN' order by 1, 2"));
	}

	@Test
	void dipTestEvaluatesTheExpressionsOfTheSelectedRows() throws Exception {
		// Test 5 holds an incomplete expression, 1 +, that cannot be evaluated. Test 6 divides its
		// EXPR_NR of 6 by 4.0, which gives 1.5.
		execute("insert into XCNF_DIP_TEST(TEST_NR,EXPR_NR,EXPR,EXPECTED_RES) values(5,5,'1 +','Integer: 1'),(6,6,'EXPR_NR / 4.0','Double: 1.5')");
		SimpleViewPanel tests = open("XCNF_DIP_TEST");
		onEdt(() -> {
			tests.getJTable().selectAll();
			return null;
		});
		// Test evaluates the selected rows, and Speichern writes the results to the database.
		press(tests, "Test");
		press(tests, "Speichern");
		assertEquals(List.of("1|Integer: 3|1|1", "2|Long: 6|1|1", "3|String: abc|1|1", "4|Boolean: true|1|1", "6|Double: 1.5|1|1"),
				rows("select TEST_NR, NEW_RES2, OLD_SUCCESS, NEW_SUCCESS from XCNF_DIP_TEST where TEST_NR<>5 order by 1"));
		List<String> failed = rows("select NEW_RES1, OLD_SUCCESS, NEW_SUCCESS from XCNF_DIP_TEST where TEST_NR=5");
		// The failed evaluation leaves a text in NEW_RES1, while both success flags stay null.
		assertTrue(failed.get(0).endsWith("|null|null") && !failed.get(0).startsWith("null"), failed.toString());
	}

}
