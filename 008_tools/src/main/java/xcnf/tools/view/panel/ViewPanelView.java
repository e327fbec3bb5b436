package xcnf.tools.view.panel;

import java.awt.Frame;
import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.dialog.ViewNameDialog;
import xcnf.core.util.Utilities;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.tools.view.changelog.ViewChangeLogs;

/**
 * xcnf view for table xcnf_view.
 */
public final class ViewPanelView extends SimpleViewPanel {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(ViewPanelView.class);

    /**
     * Positions inside each TABLES row: the table name is at 0 and the column holding the view
     * name is at 1.
     */
    private static final int TABLES_TABLE_NAME_INDEX = 0;

    private static final int TABLES_VIEW_NAME_COLUMN_INDEX = 1;

    /**
     * The constant names are used verbatim as database column names through name(), so renaming a
     * constant changes the generated SQL.
     */
    private enum Column {

        VIEW_NAME,
        MASTER_VIEW,
        DETAIL_VIEW
    }

    /**
     * Meta Data: For each table that gets data deleted when rows in table xcnf_view get removed,
     * specify in which column the view name is referred to.
     */
    private static final String[][] TABLES = new String[][] {
        { "XCNF_BUTTON", Column.VIEW_NAME.name() },
        { "XCNF_COLUMN", Column.VIEW_NAME.name() },
        { "XCNF_COLUMN_CAP", Column.VIEW_NAME.name() },
        { "XCNF_KEY", Column.VIEW_NAME.name() },
        { "XCNF_KEYLIST", Column.VIEW_NAME.name() },
        { "XCNF_LINK", Column.MASTER_VIEW.name() },
        { "XCNF_LINK", Column.DETAIL_VIEW.name() },
        { "XCNF_LINK_COLUMN", Column.MASTER_VIEW.name() },
        { "XCNF_PROPERTY", Column.VIEW_NAME.name() },
        { "XCNF_SELECT", Column.VIEW_NAME.name() },
        { "XCNF_TAB", Column.VIEW_NAME.name() },
        { "XCNF_TABLE", Column.VIEW_NAME.name() },
        { "XCNF_VIEW", Column.VIEW_NAME.name() },
        { "XCNF_VIEW_CAP", Column.VIEW_NAME.name() },
        { "XCNF_VIEW_LAYOUT", Column.VIEW_NAME.name() },
        { "XCNF_PARAMETER", Column.VIEW_NAME.name() }
    };

    /**
     * Initialize an empty ViewPanelView.
     */
    public ViewPanelView() {
    }

    /**
     * Inserts a new view into the table xcnf_view.
     * Stops editing the current view before insert.
     *
     * @return row index of new row in view, that was inserted here.
     */
    public int doInsert() {
        stopEditing();
        return this.updaterBackedInsert();
    }

    /**
     * Insert new view, a name is mandatory.
     * Prompts for a view name until the name checks out or the user aborts
     * the prompt, then inserts a row with that name.
     */
    private int updaterBackedInsert() {
        String vn = this.promptViewNameUntilCheckSucceedsOrUserAborts();
        // User aborted.
        if (vn == null) {
            return -1;
        }
        ViewModel vm = this.getViewModel();
        // r is a model row index, and the name is written into the row only after it is selected.
        int r = vm.insertRow();
        JTables.selectModelRowOf(getJTable(), r, true);
        vm = this.getCnfTable().getModel();
        int nameIndex = ViewModels.findColumn(vm, Column.VIEW_NAME.name());
        vm.setValueAt(vn, r, nameIndex);
        return r;
    }

    /**
     * Each retry opens an empty prompt, and null is returned only when the user aborts.
     */
    private String promptViewNameUntilCheckSucceedsOrUserAborts() {
        String vn;
        Frame cp = Utilities.getParentFrame(this);
        do {
            vn = ViewNameDialog.open(cp, null);
            if (vn == null) {
                return null;
            }
            vn = checkName(vn);
        } while (vn == null);
        return vn;
    }

    /**
     * Copies a row, insert prompts for name before duplication.
     * 
     * @return index of new row, -1 if no new view was inserted.
     */
    @Override
    protected int doInsertCopy() {
        // Returns -1 when editing cannot be stopped or no row is selected.
        if (!stopEditing() || getJTable().getSelectedRowCount() == 0) {
            return -1;
        }
        ViewModel vm = this.getCnfTable().getModel();
        int oldRow = JTables.selectedModelRowOf(getJTable());
        String name = ViewModels.getValueAt(vm, oldRow, Column.VIEW_NAME.name(), String.class);
        String suggestedName = null;
        int count = 1;
        // The candidate is checked silently until it is free, or the check fails on the database.
        // Example: for VIEW_A the candidates are VIEW_A_KOPIE, then VIEW_A_KOPIE_2, then VIEW_A_KOPIE_3.
        while (suggestedName == null) {
            suggestedName = checkName(name + "_KOPIE" + (count == 1 ? "" : "_" + count), true);
            count++;
        }
        String newName;
        Frame cp = Utilities.getParentFrame(this);
        do {
            newName = ViewNameDialog.open(cp, suggestedName);
            if (newName == null) {
                return -1;
            }
            newName = checkName(newName);
        } while (newName == null);

        try {
            String newViewName = newName;
            ViewContexts.TransactionalFunction<Void, Void> dup = new ViewContexts.TransactionalFunction<Void, Void>(getViewContext()) {
                @Override
                public Void applyInTransaction(Void input) throws Exception {
                    ViewChangeLogs.duplicateViewInTransaction(ViewPanelView.this.getViewContext(), name, newViewName);
                    return null;
                }
            };
            // The duplication runs through SwingWorkers, and a failure there arrives as
            // ExecutionException.
            SwingWorkers.doInBackground(dup);
        } catch (ExecutionException failure) {
            Global.err(getViewContext(), "Duplizieren fehlgeschlagen", failure);
            return -1;
        }
        // row index of new view:
        refresh(false, true, null);
        // The refresh comes first so the copy is in the model; -1 is returned if its name is not
        // found.
        int r = ViewModels.findRowByStringValue(vm, Column.VIEW_NAME.name(), newName);
        if (r != -1) {
            JTables.selectModelRowOf(getJTable(), r, true);
        }
        return r;
    }

    @Override
    protected int doDelete(boolean usrWarning) {
        if (!stopEditing()) {
            return -1;
        }
        int[] rows = JTables.selectedModelRowsOf(getJTable());
        if (rows.length == 0) {
            return -1;
        }

        Object[] options = new Object[] {
            Labels.deleteLabel(),
            Labels.cancelLabel()
        };

        boolean multiple = rows.length > 1;
        final String title = Labels.deleteLabel();
        // Example: three rows give "3 ausgewählte XCNF-Views", and one row gives "Ausgewählte
        // XCNF-View", each followed by the delete label.
        final String message = (multiple ? Integer.toString(rows.length) + " a" : "A") + "usgewählte XCNF-View" + (multiple ? "s" : "") + Labels.deleteViewLabel();
        int ret = JOptionPane.showOptionDialog(this, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
        if (ret != JOptionPane.YES_OPTION) { // cancel or dialog closed
            return -1;
        }
        ViewModel vm = this.getCnfTable().getModel();
        int nameIndex = vm.findColumn("VIEW_NAME");
        deleteSelectedViewsTransactional(vm, nameIndex, rows);
        refresh(false, true, null);
        // 0 is returned once the user confirmed, even if the transaction reported a failure.
        return 0;
    }

    /**
     * Deletes the selected views in one transaction; a failure is reported to the user.
     */
    private void deleteSelectedViewsTransactional(ViewModel vm, int nameIndex, int[] rows) {
        try {
            ViewContexts.applyInTransaction(vm.getViewContext(),
                    dataSource -> deleteSelectedViews(vm, nameIndex, rows));
        } catch (Exception failure) {
            Global.err(getViewContext(), "Failed to delete selected views.",failure);
        }
    }

    private Void deleteSelectedViews(ViewModel vm, int nameIndex, int[] rows) throws ViewPanelViewException {
        // Any exception stops the loop and leaves applyInTransaction, where
        // deleteSelectedViewsTransactional reports it.
        for (int i = rows.length - 1; i >= 0; i--) {
            int r = rows[i];
            deleteView(vm, nameIndex, r);
        }
        return null;
    }

	private void deleteView(ViewModel vm, int nameIndex, int r) throws ViewPanelViewException {
		String viewName = (String) vm.getValueAt(r, nameIndex);
		// we erase the entry in xcnf_link_column with help of xcnf_link
		// so deletion from xcnf_link must be made after this:
		this.deleteFromXcnfLinkColumnBeforeDeletionFromXcnfLink(viewName);
		// XCNF_BUTTON is not deleted by the generic statement, because deleteViewFromXButton also
		// closes the pane position gaps. XCNF_LINK is listed twice, so links go where the view is
		// either master or detail. XCNF_LINK_COLUMN is matched only by MASTER_VIEW here; the step
		// above has already removed the rows tied to the view as detail view.
		for (String[] table : TABLES) {
			String tableName = table[TABLES_TABLE_NAME_INDEX];
			if ("XCNF_BUTTON".equals(tableName)) {
				deleteViewFromXButton(viewName);
			} else {
				try {
					String columnNameForColumnToReferViewByName = table[TABLES_VIEW_NAME_COLUMN_INDEX];
					SqlExecutor.executeCmd(getViewContext(), //
							"delete from " + tableName + " where " + columnNameForColumnToReferViewByName + "=?", //
							new Object[] { viewName });
				} catch (SQLException failure) {
					throw new ViewPanelViewException("can't delete in table " + tableName, failure);
				}
			}
		}
	}

    /**
     * Removes the link columns of every link whose detail view is the given view, matched on
     * master view and link name. This must run while those XCNF_LINK rows still exist, since the
     * subquery looks them up there.
     */
    private void deleteFromXcnfLinkColumnBeforeDeletionFromXcnfLink(String detailViewName) throws ViewPanelViewException {
        try {
            SqlExecutor.executeCmd(getViewContext(),
					"delete from xcnf_link_column lc where exists (select 1 from xcnf_link l "
							+ "where l.DETAIL_VIEW=? and l.MASTER_VIEW=lc.MASTER_VIEW "
							+ "and l.LINK_NAME=lc.LINK_NAME)",
                    new Object[]{ detailViewName });
        } catch (SQLException x) {
            throw new ViewPanelViewException("can't delete XCNF link columns",x);
        }
    }

    /**
     * The XButton model and its column indices are built on first use and reused for later views
     * and calls.
     */
    private void deleteViewFromXButton(String name) throws ViewPanelViewException {
        if(myXButtonModel == null) {
            try {
                myXButtonModel  = ViewModelGenerator.generator(getViewContext()).viewName("XButton").noData().generateViewModel();
                buttonLabelIndex = myXButtonModel.findColumn("BUTTON_LABEL");
                appNameIndex = myXButtonModel.findColumn("APP_NAME");
            } catch (ViewGeneratorException e) {
                throw new ViewPanelViewException("can't make view XButton",e);
            }
        }
        // Each button of the view is deleted and the pane positions behind it are closed up.
        try {
            // Single quotes are doubled so the view name stays one SQL string literal in the
            // filter.
            myXButtonModel.refresh("VIEW_NAME='"+String.valueOf(name).replace("'", "''")+"'");
            int rows = myXButtonModel.getRowCount();
            for(int row = 0;row < rows;row++) {
                String buttonLabel = (String) myXButtonModel.getValueAt(row,buttonLabelIndex);
                String appName = (String) myXButtonModel.getValueAt(row,appNameIndex);
                // Read again, since the closing up after an earlier button of this view may have moved it.
                Integer panePos = SqlExecutor.selectOptionalValue(getViewContext(), "select pane_pos from xcnf_button where app_name=? and button_label=?", Integer.class, appName, buttonLabel).orElse(null);
                // Delete the button.
                SqlExecutor.executeCmd(getViewContext(),
                        "delete from xcnf_button where  app_name=? and button_label=?",
                        new Object[]{appName,buttonLabel});
                // Adjust remaining button pane positions.
                // Example: an app has buttons at pane positions 1, 2, 3 and 4. Deleting the one at
                // 2 moves 3 and 4 to 2 and 3.
                SqlExecutor.executeCmd(getViewContext(),
                        "update xcnf_button set pane_pos=pane_pos-1 where app_name=? and pane_pos>?",
                        new Object[]{appName,panePos});
            }
        } catch (IOException|SQLException failure) {
            throw new ViewPanelViewException("can't remove "+name+" from XButton", failure);
        }
    }

    /**
     * Rename a view.
     */
    public final void rename() {
        if (!stopEditing() || getJTable().getSelectedRowCount() == 0) {
            return;
        }
        ViewModel vm = this.getCnfTable().getModel();
        int nameIndex = ViewModels.findColumn(vm, "VIEW_NAME");
        int row = JTables.selectedModelRowOf(getJTable());
        String vn = ViewModels.getValueAt(vm, row, nameIndex, String.class);
        Frame cp = Utilities.getParentFrame(this);
        // The first prompt is prefilled with the current name, and after a rejected name the
        // prompt opens empty. Entering the unchanged name is rejected, because it already exists
        // in xcnf_view.
        String newName = ViewNameDialog.open(cp, vn);
        if (newName == null) {
            return;
        }
        newName = checkName(newName);
        while (newName == null) {
            newName = ViewNameDialog.open(cp, null);
            if (newName == null) {
                return;
            }
            newName = checkName(newName);
        }

        try {
            String newViewName = newName;
            ViewContexts.applyInTransaction(getViewContext(), dataSource -> renameView(vn, newViewName));
        } catch (Exception failure) {
            Global.err(getViewContext(), "rename failed (new name: '" + newName + "' old name: '" + vn + "')", failure);
            return;
        }
        // row index of the new view:
        refresh(false, true, null);
        vm = this.getCnfTable().getModel();
        row = ViewModels.findRowByStringValue(vm, nameIndex, newName);
        JTables.selectModelRowOf(getJTable(), row, true);
    }

    /**
     * Updates every TABLES entry, including XCNF_VIEW itself and XCNF_BUTTON; the caller runs this
     * inside one transaction.
     */
    private Void renameView(String oldViewName, String newViewName) throws ViewPanelViewException {
        for (String[] tableSpec : TABLES) {
            try {
                String cmd = "update " + tableSpec[TABLES_TABLE_NAME_INDEX] + " set " + tableSpec[TABLES_VIEW_NAME_COLUMN_INDEX] + "=? where " + tableSpec[TABLES_VIEW_NAME_COLUMN_INDEX] + "=?";
                SqlExecutor.executeCmd(getViewContext(), cmd, new Object[] { newViewName, oldViewName });

            } catch (SQLException failure) {
                throw new ViewPanelViewException("can't rename in table " + tableSpec[TABLES_TABLE_NAME_INDEX], failure);
            }
        }
        return null;
    }

    /**
     * Check through database if the name is already in use.
     * @return return trimmed viewName if viewName is valid, otherwise return null.
     */
    private String checkName(String viewName) {
        return this.checkName(viewName, false);
    }

    /**
     * Returns null for a rejected name, so callers prompt again. On a database error it returns
     * null as well, unless silent: a silent check only seeks a name to propose, so it gives the
     * name back unchecked and the prompt's own check follows. silent suppresses only the syntax
     * and duplicate messages; a database error always goes to Global.err.
     */
    private String checkName(String viewName, boolean silent) {
        String checkedViewName= checkNameSyntax(viewName);
        if (checkedViewName == null) {
            invalidViewName(silent);
            return null;
        }
        try {
            int c = SqlExecutor.selectSingleValue(getViewContext(), "select count(*) from xcnf_view where view_name=?", Integer.class, new Object[] { checkedViewName });
            if (c > 0) {
                if(!silent) {
                    JOptionPane.showMessageDialog(getComponent(), "View '" + checkedViewName + "' existiert bereits", "Eingabe-Fehler", JOptionPane.INFORMATION_MESSAGE);
                }
                return null;
            }
            return checkedViewName;
        } catch (SQLException failure) {
            Global.err(getViewContext(), failure);
            return silent ? checkedViewName : null;
        }
    }

    /**
     * @return	returns trimmed viewName if it corresponds to syntax, otherwise null.
     * */
    private static String checkNameSyntax(String viewName) {
        if (viewName == null) {
            return null;
        }
        // Surrounding whitespace is dropped, and the trimmed form is what gets checked for
        // duplicates and returned.
        String checkedViewName = viewName.trim();
        // Hack to use the XCNF statement parser to check the view name.
        Stream stream = new Stream("");
        try {
            // Any parse failure makes the name invalid; the exception is logged only at debug
            // level.
            stream.parse(checkedViewName);
        } catch (Exception exc) {
            logger.debug("", exc);
            return null;
        }
        // Expect exactly a name followed by the end of the text.
        Symbol sym = stream.nextSymbol();
        if (sym.getType() != Symbol.NAME) {
            return null;
        }
        sym = stream.nextSymbol();
        if (sym.getType() != Symbol.END) {
            return null;
        }
        return checkedViewName;
    }

    /**
     * The clone is shallow: the inner rows are shared with TABLES, so callers must not write into
     * them.
     */
    public static String[][] getTables() {
        return TABLES.clone();
    }

    /**
     * Shows a message that the view name is not valid, unless silent.
     */
    private void invalidViewName(boolean silent) { //NOSONAR
        if(!silent){
            JOptionPane.showMessageDialog(getComponent(), "Name für XCNF-View nicht zulässig.", "Eingabe-Fehler", JOptionPane.INFORMATION_MESSAGE);
        } 
    }

    /**
     * Set lazily by deleteViewFromXButton; the two indices below are meaningful only once this
     * is non-null.
     */
    private ViewModel myXButtonModel;
    private int buttonLabelIndex;
    private int appNameIndex;
}
