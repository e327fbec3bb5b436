/*
 * Builds view panels, frames and command panels from the shipped seed on an in-memory H2 database,
 * with the generators picking classes from metadata rows that the tests change first. Most tests
 * drive the panel without showing it. They run the standard actions through StdFunc, check the
 * rights from capability rows, and read a saved column layout back through a second panel. The
 * detail-tab test adds the test views and shows the master in a JFrame. It runs on the event
 * thread and restores the shared desktop afterwards. ParamsPanel and CountingCmdPanel are the
 * classes the metadata names.
 */
package xcnf.core.view.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.XcnfTestSetup;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.StdFunc.ActionType;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * View panels made from the shipped seed (view XButton with its rights) on an in-memory H2: the
 * generator's classes, the standard actions, the rights and layouts without a display; the
 * detail tabs in a window (needs a display).
 */
class ViewPanelTest {

	private ViewContext context;

	@BeforeEach
	void setUpDatabase() throws Exception {
		// The database name differs from the one ViewModelTest uses, so the two classes work on
		// separate in-memory databases.
		context = XcnfTestSetup.shippedDatabase("panels");
	}

	@AfterEach
	void destroyContext() {
		context.destroy();
	}

	private SimpleViewPanel panelOf(String viewName) {
		// init comes before start. The cast assumes that the view's metadata names no panel class
		// outside SimpleViewPanel.
		ViewPanel panel = ViewPanelGenerator.generator(context).viewName(viewName).generateViewPanel();
		panel.init();
		panel.start();
		return (SimpleViewPanel) panel;
	}

	private List<String> buttonLabels() throws SQLException {
		// Labels are sorted by position first. For example, Kopie, a copy of Buttons, keeps that
		// row's PANE_POS and sorts right after it, before Schlüssellisten and Neu.
		return SqlExecutor.selectList(context, "select BUTTON_LABEL from XCNF_BUTTON order by PANE_POS,BUTTON_LABEL", String.class);
	}

	@Test
	void generatorMakesTheClassesTheMetadataNames() throws Exception {
		// PANEL_TYPE and CMD_PANEL_TYPE name the classes the generator instantiates; PANEL_PARAMS
		// reaches parseParams.
		SqlExecutor.executeCmd(context, "update XCNF_VIEW set PANEL_TYPE=?,PANEL_PARAMS='p1 p2',CMD_PANEL_TYPE=? where VIEW_NAME='XButton'",
				ParamsPanel.class.getName(), CountingCmdPanel.class.getName());
		// Adds a form tab named Maske with its own command panel; the next statement moves the
		// VIEW_NAME column onto that tab.
		SqlExecutor.executeCmd(context, "insert into XCNF_TAB(VIEW_NAME,MASK_PANE,PANE_POSITION,CMD_PANEL_TYPE)values('XButton','Maske',1,?)",
				CountingCmdPanel.class.getName());
		SqlExecutor.executeCmd(context, "update XCNF_COLUMN set MASK_PANE='Maske' where VIEW_NAME='XButton' and COLUMN_NAME='VIEW_NAME'");

		ParamsPanel panel = assertInstanceOf(ParamsPanel.class, ViewPanelGenerator.generator(context).viewName("XButton").generateViewPanel());
		assertEquals("p1 p2", panel.params);
		assertSame(panel, panel.getViewModel().getViewPanel());
		// init builds the command panels, and each must be initialised exactly once: one belongs
		// to the view and one to the Maske tab.
		panel.init();

		// the view's command panel and that of its form tab, each initialised once
		List<CountingCmdPanel> cmdPanels = new ArrayList<>();
		collect(panel, cmdPanels);
		assertEquals(2, cmdPanels.size());
		for (CountingCmdPanel cmdPanel : cmdPanels) {
			assertSame(panel, cmdPanel.getViewPanel());
			assertEquals(1, cmdPanel.inits);
		}
		assertEquals("Maske", panel.getTabbedViewPanel().getTitleAt(0));
		// the actions the command panels added are in the table's context menu
		assertEquals(2, List.of(panel.getContextMenu().getSubElements()).stream().filter(item -> "Zählen".equals(((JMenuItem) item).getText())).count());
	}

	@Test
	void standardActionsWriteThroughTheModel() throws Exception {
		// the two buttons of 040-xcnf-admin.sql only
		SqlExecutor.executeCmd(context, "delete from XCNF_BUTTON where PANE_POS>2");
		SimpleViewPanel panel = panelOf("XButton");
		assertEquals(List.of("Buttons", "Schlüssellisten"), List.of(panel.getViewModel().getValueAt(0, 1), panel.getViewModel().getValueAt(1, 1)));
		assertEquals(1, panel.getJTable().getSelectedRowCount());

		// The actions do not read their event, so null is passed. The inserted row gets index 2,
		// after the two seeded buttons, and becomes the selected row.
		panel.getStdFunc().getAction(ActionType.INSERT).actionPerformed(null);
		int row = panel.getJTable().getSelectedRow();
		assertEquals(2, row);
		CnfTable table = panel.getCnfTable();
		// The table's columns are APP_NAME, BUTTON_LABEL, VIEW_NAME and PANE_POS, so columns 0, 1
		// and 3 set the application, the label and the position.
		table.setValueAt("Admin", row, 0);
		table.setValueAt("Neu", row, 1);
		table.setValueAt("3", row, 3);
		assertTrue(panel.isModified());
		panel.getStdFunc().getAction(ActionType.SAVE).actionPerformed(null);
		assertFalse(panel.isModified());
		assertEquals(List.of("Buttons", "Schlüssellisten", "Neu"), buttonLabels());

		panel.setRowSelection(0);
		// INSERT_COPY copies the selected row 0 into the new row 3, so that row already carries
		// APP_NAME Admin.
		panel.getStdFunc().getAction(ActionType.INSERT_COPY).actionPerformed(null);
		assertEquals("Admin", panel.getViewModel().getValueAt(3, 0));
		table.setValueAt("Kopie", 3, 1);
		// an unchanged value leaves the row as it was
		table.setValueAt("Admin", 0, 0);
		assertFalse(panel.getViewModel().isModified(0));
		// doCommit returns true on a successful save; row 0 is not written because it is
		// unchanged.
		assertTrue(panel.doCommit());
		assertEquals(List.of("Buttons", "Kopie", "Schlüssellisten", "Neu"), buttonLabels());

		panel.setRowSelection(ViewModels.findRowByStringValue(panel.getViewModel(), "BUTTON_LABEL", "Neu"));
		// doDelete returns 0 here and removes the selected row, Neu, from the database.
		assertEquals(0, panel.doDelete(false));
		assertEquals(List.of("Buttons", "Kopie", "Schlüssellisten"), buttonLabels());

		// The position changes only in the database, so after the refresh Kopie is model row 2
		// instead of 1.
		SqlExecutor.executeCmd(context, "update XCNF_BUTTON set PANE_POS=3 where BUTTON_LABEL='Kopie'");
		panel.setRowSelection(ViewModels.findRowByStringValue(panel.getViewModel(), "BUTTON_LABEL", "Kopie"));
		// with saveSel (as XCNF-Developer sets it) the selection follows the row by its keys
		XCNFSettings.configurator().saveSel(true).configure();
		try {
			panel.getStdFunc().getAction(ActionType.REFRESH).actionPerformed(null);
		} finally {
			// configure() without saveSel puts the default back, so later refreshes and tests do
			// not inherit the setting.
			XCNFSettings.configurator().configure();
		}
		assertEquals("Kopie", panel.getViewModel().getValueAt(2, 1));
		assertEquals(2, panel.getJTable().getSelectedRow());
		// without it the first row is selected again
		panel.getStdFunc().getAction(ActionType.REFRESH).actionPerformed(null);
		assertEquals(0, panel.getJTable().getSelectedRow());
		// after a failing condition a refresh loads the rows of the last good one
		panel.refresh(false, false, "BUTTON_LABEL like 'K%'");
		// The misspelt column makes the refresh fail. After Buttons is renamed to Knöpfe, the last
		// good condition, K%, matches Kopie and Knöpfe: two rows.
		assertThrows(IOException.class, () -> panel.getViewModel().refresh("BUTTON_LABL = 1"));
		SqlExecutor.executeCmd(context, "update XCNF_BUTTON set BUTTON_LABEL='Knöpfe' where BUTTON_LABEL='Buttons'");
		panel.getStdFunc().getAction(ActionType.REFRESH).actionPerformed(null);
		assertEquals(2, panel.getViewModel().getRowCount());
	}

	@Test
	void rightsAndFlagsDecideWhatTheViewOffers() throws Exception {
		// not viewable for the user's profile: no frame
		SqlExecutor.executeCmd(context, "update XCNF_VIEW_CAP set VIEWABLE=null where VIEW_NAME='XButton'");
		// VIEWABLE null for the profile stops the frame from being generated at all.
		assertThrows(IllegalStateException.class, () -> ViewFrameGenerator.generator(context).viewName("XButton").generateViewFrame());

		SqlExecutor.executeCmd(context, "update XCNF_VIEW_CAP set VIEWABLE='x',EDITABLE=null,C_TABLE_RIGHT=null where VIEW_NAME='XButton'");
		SqlExecutor.executeCmd(context, "update XCNF_VIEW set EXPORT_BUTTON=null where VIEW_NAME='XButton'");
		// Profile 0 may not see PANE_POS; the next insert lets it see BUTTON_LABEL but not edit
		// it.
		SqlExecutor.executeCmd(context, "insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,VIEWABLE)values('XButton','PANE_POS',0,null)");
		SqlExecutor.executeCmd(context, "insert into XCNF_COLUMN_CAP(VIEW_NAME,COLUMN_NAME,PROFILE_NR,VIEWABLE,EDITABLE)values('XButton','BUTTON_LABEL',0,'x',0)");
		ViewFrame frame = ViewFrameGenerator.generator(context).viewName("XButton").generateViewFrame();
		SimpleViewPanel panel = (SimpleViewPanel) frame.getViewPanel();
		// a column the profile may not edit is read-only in the model, its neighbour is not
		assertFalse(panel.getViewModel().isCellEditable(0, 1));
		assertTrue(panel.getViewModel().isCellEditable(0, 2));
		// With the view's EDITABLE null, insert is disabled and the JTable refuses edits even in
		// column 2, which the model calls editable.
		assertFalse(panel.getStdFunc().getAction(ActionType.INSERT).isEnabled());
		assertFalse(panel.getJTable().isCellEditable(0, 2));
		// C_TABLE_RIGHT null leaves no table-configuration action, and EXPORT_BUTTON null leaves
		// no export action.
		assertNull(panel.getStdFunc().getAction(ActionType.CONFIG_TABLE));
		assertNull(panel.getStdFunc().getAction(ActionType.EXPORT));
		assertTrue(panel.getStdFunc().getAction(ActionType.REFRESH).isEnabled());
		// The CnfTable still knows all four columns but hides PANE_POS, so the JTable shows three.
		assertEquals(List.of("APP_NAME", "BUTTON_LABEL", "VIEW_NAME", "PANE_POS"), panel.getCnfTable().getAllColumnNames());
		assertFalse(panel.getCnfTable().isColumnShown("PANE_POS"));
		assertEquals(3, panel.getJTable().getColumnCount());
	}

	@Test
	void savedLayoutIsTheUsersNextTime() throws Exception {
		// The layout is saved for a user, so a user row named SA is added first.
		SqlExecutor.executeCmd(context, "insert into XCNF_EE_USERS(USR_ID,USR_NAME)values(9,'SA')");
		SimpleViewPanel panel = panelOf("XButton");
		panel.getCnfTable().setColumnShown("VIEW_NAME", false);
		// With VIEW_NAME hidden, the shown columns are APP_NAME, BUTTON_LABEL and PANE_POS. Moving
		// shown column 2 to the front gives PANE_POS, APP_NAME, BUTTON_LABEL, with VIEW_NAME last
		// and still hidden.
		panel.getCnfTable().moveColumn(2, 0);
		panel.getStdFunc().saveLayout();

		SimpleViewPanel again = panelOf("XButton");
		assertEquals(List.of("PANE_POS", "APP_NAME", "BUTTON_LABEL", "VIEW_NAME"), again.getCnfTable().getAllColumnNames());
		assertFalse(again.getCnfTable().isColumnShown("VIEW_NAME"));
	}

	private static void collect(Container container, List<CountingCmdPanel> found) {
		// The walk does not descend into a CountingCmdPanel once found, so panels nested inside
		// one would not be counted.
		for (Component child : container.getComponents()) {
			if (child instanceof CountingCmdPanel) {
				found.add((CountingCmdPanel) child);
			} else if (child instanceof Container) {
				collect((Container) child, found);
			}
		}
	}

	@Test
	void detailTabFollowsTheSelectedMasterRowAndALinkWithoutTabOpensAFrame() throws Exception {
		// The test views script supplies the TEST_VIEWS master view and its KEYLISTS link.
		XcnfTestSetup.runScript(context, "xcnf/test/views.sql");
		SqlExecutor.executeCmd(context, "insert into XCNF_KEYLIST(SL_NAME,VIEW_NAME)values('OTHER','XButton')");
		// A link with no tab, joining the detail's VIEW_NAME to the master's VIEW_NAME; the next
		// insert adds that column pair.
		SqlExecutor.executeCmd(context, "insert into XCNF_LINK(MASTER_VIEW,LINK_NAME,DETAIL_VIEW)values('TEST_VIEWS','NO_TAB','XCNF_KEYLIST')");
		SqlExecutor.executeCmd(context, "insert into XCNF_LINK_COLUMN(MASTER_VIEW,LINK_NAME,DETAIL_COLUMN,MASTER_COLUMN)values('TEST_VIEWS','NO_TAB','VIEW_NAME','VIEW_NAME')");
		JDesktopPane desktop = new JDesktopPane();
		// The desktop is static and shared, so the finally block resets it to null.
		XcnfInternalFrame.setDesktop(desktop);
		// A one-element array lets the lambda hand back the window for disposal.
		JFrame[] window = new JFrame[1];
		try {
			// invokeAndWait runs the whole check on the event thread; a failing assertion inside
			// comes back wrapped in InvocationTargetException and fails the test.
			SwingUtilities.invokeAndWait(() -> {
				SimpleViewPanel master = panelOf("TEST_VIEWS");
				ViewPanel detail = ViewPanels.getDetail(master, "KEYLISTS");
				assertSame(detail, master.getTabbedViewPanel().getPanelByName("XCNF_KEYLIST"));
				window[0] = new JFrame();
				window[0].add(master);
				window[0].pack();
				// shown, the detail loads the keylists of the selected view, and again on each change
				window[0].setVisible(true);
				master.setRowSelection(ViewModels.findRowByStringValue(master.getViewModel(), "VIEW_NAME", "TEST_VIEWS"));
				assertEquals(1, detail.getViewModel().getRowCount());
				assertEquals("TEST_SL_VIEW", ViewModels.getValueAt(detail.getViewModel(), 0, "SL_NAME"));
				master.setRowSelection(ViewModels.findRowByStringValue(master.getViewModel(), "VIEW_NAME", "XButton"));
				assertEquals("OTHER", ViewModels.getValueAt(detail.getViewModel(), 0, "SL_NAME"));
				int row = detail.doInsert();
				// A row inserted in the detail gets the master's VIEW_NAME through the link
				// column.
				assertEquals("XButton", ViewModels.getValueAt(detail.getViewModel(), row, "VIEW_NAME"));
				// the context-menu entry of the link without a tab opens its detail in a frame
				List.of(master.getContextMenu().getSubElements()).stream().map(JMenuItem.class::cast).filter(item -> "NO_TAB".equals(item.getText()))
						.findFirst().orElseThrow().doClick();
				// The frame opened by the menu entry is the only frame on the desktop.
				ViewPanel opened = ((ViewFrame) desktop.getAllFrames()[0]).getViewPanel();
				assertEquals("XCNF_KEYLIST", opened.getViewDesc().getViewName());
				assertSame(master, opened.getMaster());
			});
		} finally {
			XcnfInternalFrame.setDesktop(null);
			if (window[0] != null) {
				SwingUtilities.invokeAndWait(window[0]::dispose);
			}
		}
	}

	/** A panel class named by PANEL_TYPE, keeping PANEL_PARAMS. */
	public static class ParamsPanel extends SimpleViewPanel {

		private static final long serialVersionUID = 1L;

		String params;

		@Override
		public void parseParams(String params) {
			// Keeps what parseParams4Parents returns, which the test expects to be the whole
			// PANEL_PARAMS text.
			this.params = parseParams4Parents(params);
		}

	}

	/** A command panel counting its inits and adding an action. */
	public static class CountingCmdPanel extends AbstractCmdPanel {

		private static final long serialVersionUID = 1L;

		int inits;

		@Override
		public void init() {
			inits++;
			// Every init adds a Zählen action at position 4 with EDITABLE access, so two command
			// panels give two menu entries.
			getViewPanel().getActionHandler().add(new AbstractAction("Zählen") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent event) {
					// Running the action also increments inits, so the count of 1 holds only while
					// the action has not been run.
					inits++;
				}
			}, 4, ActionHandler.Access.EDITABLE);
		}

	}

}
