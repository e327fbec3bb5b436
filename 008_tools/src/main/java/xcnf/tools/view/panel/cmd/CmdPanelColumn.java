/*
 * Swing command panel that edits the selected rows of a column-definition view. init registers
 * five actions with the view panel's action handler and adds them as buttons. The actions set a
 * keylist or treelist editor chosen from a picker, copy data type and editor from a chosen editor
 * entry, copy a fixed set of settings from same-named columns of another view, or rename a column
 * across several metadata tables in one background transactional function. Source pickers are
 * XSrcData instances created on first use. The column picker is cached in mySrcCd and discarded
 * when the chosen source view changes. init must run first, because it caches myJTable, which the
 * actions read.
 */
package xcnf.tools.view.panel.cmd;

import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.ViewNameDialog;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescKeylistLong;
import xcnf.core.view.column.ColumnDescKeylistString;
import xcnf.core.view.column.ColumnDescTreelist;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.editor.TreeEditor;
import xcnf.core.view.model.FilterModels;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.XSrcData;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelColumn extends AbstractCmdPanel implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

  private static final long serialVersionUID = 1L;
  private static final Logger logger = LoggerFactory.getLogger(CmdPanelColumn.class);

  /**
   * Settings doCopy transfers from the matched source row. VIEW_NAME and COLUMN_NAME are absent,
   * so the destination row keeps its identity.
   */
  private static final String[] COLUMNS_TO_COPY =
  {
    "TYPE_PARAMS",
    "DATA_TYPE",
    "INIT_TYPE",
    "INIT_PARAMS",
    "UPDATE_TYPE",
    "UPDATE_PARAMS",
    "EDITOR_TYPE",
    "EDITOR_PARAMS",
    "INIT_SELECT",
    "SELECT_ENABLED",
    "COLUMN_LABEL",
    "MASK_LABEL",
    "TOOL_TIP"
  };

  private JTable myJTable;
  /**
   * Last source view used by doCopy, compared against the next choice to decide whether mySrcCd is
   * still valid.
   */
  private String mySrcViewName;
  /**
   * Suppliers.memoize builds each picker on the first get and returns that same instance
   * afterwards, so pickers are not created at construction.
   */
  private final Supplier<XSrcData> srcKeylistSupplier =
      Suppliers.memoize(() -> new XSrcData("XCNF_KEYLIST", getViewContext()));
  private final Supplier<XSrcData> srcEditorSupplier =
      Suppliers.memoize(() -> new XSrcData("XCNF_SL_EDITOR", getViewContext()));
  private final Supplier<XSrcData> srcVdSupplier =
      Suppliers.memoize(() -> new XSrcData("XViewName", getViewContext()));
  /**
   * Column picker for the current source view. It is created lazily in getSrcColumnName and reset
   * to null in doCopy when the source view changes.
   */
  private XSrcData mySrcCd;

  public CmdPanelColumn() {
    super(new BorderLayout());
  }

  public void init() {
    final Action setKeylistAction = new AbstractAction("Set keylist") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        doSet();
      }
    };
    Action setTreelistAction = new AbstractAction("Set treelist") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        doTree();
      }
    };
    Action setEditorAction = new AbstractAction("Set data type/editor") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        doSetEditor();
      }
    };
    Action renameAction = new AbstractAction("Rename") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        try {
          doRename();
        } catch (ExecutionException | IOException exc) {
          Global.err(getViewContext(), "can't rename", exc);
        }
      }
    };
    Action copyAction = new AbstractAction("Copy from view") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        doCopy();
      }
    };
    // create buttons
    ActionHandler actionHandler = getViewPanel().getActionHandler();
    // Each action is registered with EDITABLE access, and the same Action objects back the buttons
    // below.
    actionHandler.add(setKeylistAction, 4, ActionHandler.Access.EDITABLE);
    actionHandler.add(setTreelistAction, 4, ActionHandler.Access.EDITABLE);
    actionHandler.add(setEditorAction, 4, ActionHandler.Access.EDITABLE);
    actionHandler.add(renameAction, 4, ActionHandler.Access.EDITABLE);
    actionHandler.add(copyAction, 64, ActionHandler.Access.EDITABLE);

    JPanel panel1 = new JPanel();
    panel1.add(new XJButton(setKeylistAction));
    panel1.add(new XJButton(setTreelistAction));

    JPanel panel2 = new JPanel();
    panel2.add(new XJButton(setEditorAction));
    panel2.add(new XJButton(renameAction));
    panel2.add(new XJButton(copyAction));

    JPanel subPanel = new JPanel(new VerticalFlowLayout());
    subPanel.add(panel1);
    subPanel.add(panel2);

    add(subPanel, BorderLayout.CENTER);
    // doReset, doSet, doTree and doSetEditor read the table model through this field, so they
    // depend on init having run.
    myJTable = getViewPanel().getJTable();
  }

  /**
   * Turns the row back into a plain integer column: the data type becomes the one for
   * ColumnDescInteger, and the type and editor parameters are cleared.
   */
  private void doReset(int modelRow) {
    ViewModel viewModel = (ViewModel) myJTable.getModel();
    ViewModels.setValueAt(viewModel,
        ColumnDescs.dataTypeFrom(ColumnDescInteger.class),
        modelRow,
        "DATA_TYPE");
    ViewModels.setValueAt(viewModel, null, modelRow, "TYPE_PARAMS");
    ViewModels.setValueAt(viewModel, null, modelRow, "EDITOR_TYPE");
    ViewModels.setValueAt(viewModel, null, modelRow, "EDITOR_PARAMS");
  }

  private void doSet() {
    if (getViewPanel().getJTable().getSelectedRowCount() == 0) {
      return;
    }
    // res[0] is null when the picker returned no selection; then nothing changes. An empty name
    // resets the row instead of setting a keylist.
    String[] res = getKlNameType();
    String klName = res[0];
    if (klName == null) {
      return;
    }
    // Only the single row returned by selectedModelRowOf is changed, even when several rows are
    // selected.
    int modelRow = JTables.selectedModelRowOf(getViewPanel().getJTable());
    if (klName.length() > 0) {
      ViewModel viewModel = (ViewModel) myJTable.getModel();
      ViewModels.setValueAt(viewModel, res[1], modelRow, "DATA_TYPE");
      ViewModels.setValueAt(viewModel, klName, modelRow, "TYPE_PARAMS");
      ViewModels.setValueAt(viewModel,
          KeylistEditor.class.getName(),
          modelRow,
          "EDITOR_TYPE");
      // The keylist name goes into both TYPE_PARAMS and EDITOR_PARAMS, so the column type and
      // KeylistEditor refer to the same keylist.
      ViewModels.setValueAt(viewModel, klName, modelRow, "EDITOR_PARAMS");
    } else {
      doReset(modelRow);
    }
  }

  /**
   * Returns {keylist name, column data type}, or a one-element {null} when nothing is picked.
   * Callers read only res[0] before returning in that case. The data type follows the declared
   * type of the keylist's key column: for example, a key column declared "Long" yields the data
   * type of ColumnDescKeylistLong.
   */
  private String[] getKlNameType() {
    XSrcData srcKeylist = srcKeylistSupplier.get();
    int[] selected = srcKeylist.getSelected(true, null, getViewPanel().getComponent());
    if (selected.length == 0) {
      return new String[]
      {
        null
      };
    }
    // apply selection
    ViewModel srcViewModel = srcKeylist.getViewModel();
    final int slNameCol = srcViewModel.findColumn("SL_NAME");
    // try to find data column type
    String keylistType = null;
    final String viewName =
        ViewModels.getValueAt(srcViewModel, selected[0], "VIEW_NAME", String.class);
    final String keyColumn =
        ViewModels.getValueAt(srcViewModel, selected[0], "KEY_COLUMN", String.class);
    // With a null bind value the SQL equality matches no row, so the query falls back to "Integer"
    // through orElse.
    if (viewName != null || keyColumn != null) {
      try {
        final String typ = SqlExecutor.selectOptionalValue(getViewContext().getDataSource(),
            "select data_type from xcnf_column where view_name=? and column_name=?",
            String.class,
            viewName,
            keyColumn)
            .orElse("Integer");
        // An unrecognised type leaves keylistType null, and the ColumnDescKeylist fallback below
        // applies.
        switch (typ) {
          case "Integer":
            keylistType = ColumnDescs.dataTypeFrom(ColumnDescKeylist.class);
            break;

          case "Long":
            keylistType = ColumnDescs.dataTypeFrom(ColumnDescKeylistLong.class);
            break;

          case "String":
            keylistType = ColumnDescs.dataTypeFrom(ColumnDescKeylistString.class);
            break;

          // unknown key type
          default:
            break;
        }
      } catch (SQLException ignored) {
        Loggers.logIgnoredThrowable(logger, ignored);
      }
    }

    if (keylistType == null) {
      keylistType = ColumnDescs.dataTypeFrom(ColumnDescKeylist.class);
    }
    return new String[]
    {
      (String) srcViewModel.getValueAt(selected[0], slNameCol),
      keylistType
    };
  }

  /**
   * Mirrors doSet but writes the treelist data type and TreeEditor. EDITOR_PARAMS receives the
   * name followed by placeholder text "<parentColumn> <width> <height>" for the user to replace.
   */
  private void doTree() {
    if (getViewPanel().getJTable().getSelectedRowCount() == 0) {
      return;
    }
    String[] res = getKlNameType();
    String klName = res[0];
    if (klName == null) {
      return;
    }
    int modelRow = JTables.selectedModelRowOf(getViewPanel().getJTable());
    if (klName.length() > 0) {
      ViewModel viewModel = (ViewModel) myJTable.getModel();
      ViewModels.setValueAt(viewModel,
          ColumnDescs.dataTypeFrom(ColumnDescTreelist.class),
          modelRow,
          "DATA_TYPE");
      ViewModels.setValueAt(viewModel, klName, modelRow, "TYPE_PARAMS");
      ViewModels.setValueAt(viewModel, TreeEditor.class.getName(), modelRow, "EDITOR_TYPE");
      ViewModels.setValueAt(viewModel,
          klName + "  <parentColumn> <width> <height>",
          modelRow,
          "EDITOR_PARAMS");
    } else {
      doReset(modelRow);
    }
  }

  /**
   * Copies from the first picked editor entry into the selected row. DATA_TYPE and TYPE_PARAMS are
   * written only when the source value is non-null, while EDITOR_TYPE and EDITOR_PARAMS are always
   * written, including null.
   */
  private void doSetEditor() {
    if (getViewPanel().getJTable().getSelectedRowCount() == 0) {
      return;
    }

    XSrcData srcEditorDataMgr = srcEditorSupplier.get();

    int[] indizes = srcEditorDataMgr.getSelected(true, null, getViewPanel().getComponent());
    if (indizes.length == 0) {
      return;
    }
    int modelRowTo = JTables.selectedModelRowOf(myJTable);
    int modelRowFrom = indizes[0];
    // copy from one to another view
    ViewModel viewModelTo = getViewPanel().getViewModel();
    ViewModel viewModelFrom = srcEditorDataMgr.getViewModel();
    // data type
    Object value = ViewModels.getValueAt(viewModelFrom, modelRowFrom, "DATA_TYPE");
    if (value != null) {
      ViewModels.setValueAt(viewModelTo, value, modelRowTo, "DATA_TYPE");
    }
    // type param
    String typeParams =
        ViewModels.getValueAt(viewModelFrom, modelRowFrom, "TYPE_PARAMS", String.class);
    if (typeParams != null) {
      // The source TYPE_PARAMS may be merged with the row's current value rather than replacing
      // it; see getTypeParams.
      ViewModels.setValueAt(viewModelTo,
          getTypeParams(viewModelTo, modelRowTo, typeParams),
          modelRowTo,
          "TYPE_PARAMS");
    }
    value = ViewModels.getValueAt(viewModelFrom, modelRowFrom, "EDITOR_TYPE");
    ViewModels.setValueAt(viewModelTo, value, modelRowTo, "EDITOR_TYPE");
    // editor
    value = ViewModels.getValueAt(viewModelFrom, modelRowFrom, "EDITOR_PARAMS");
    ViewModels.setValueAt(viewModelTo, value, modelRowTo, "EDITOR_PARAMS");
  }

  /**
   * A value starting with '$' is appended to the existing params after " : ". For example,
   * existing "A" and value "$B" give "A : B", an empty existing value with "$B" gives "B", and a
   * value "C" always gives "C". value must be non-empty, because charAt(0) on an empty string
   * throws.
   */
  private static String getTypeParams(ViewModel viewModel, int modelRow, String value) {
    String origin =
        Strings.nullToEmpty(ViewModels.getValueAt(viewModel,
            modelRow,
            "TYPE_PARAMS",
            String.class));
    if (origin.length() != 0) {
      origin = origin + " : ";
    }
    return value.charAt(0) == '$' ? origin + value.substring(1) : value;
  }

  private void doCopy() {
    if (getViewPanel().getJTable().getSelectionModel().isSelectionEmpty()) {
      return;
    }
    // get source view name
    final String srcViewName = getSrcViewName();
    if (srcViewName == null) {
      return;
    }
    // The first choice is stored here, so the equality check below keeps any existing mySrcCd.
    if (mySrcViewName == null) {
      mySrcViewName = srcViewName;
    }
    // get view model instance to modify
    final ViewModel viewModel = getViewPanel().getViewModel();
    // detect if we recompute the source columns
    if (!srcViewName.equals(mySrcViewName)) {
      mySrcViewName = srcViewName;
      mySrcCd = null;
    }
    // Restricts the XCNF_COLUMN model to rows of the source view; the view name is inserted
    // directly into the term.
    String whereTerm = "VIEW_NAME='" + srcViewName + "'";
    // create and filter a xcnf_column model for the used src view
    final FilterModel filterModel =
        (FilterModel) XSrcData.getViewModel(getViewContext(), "XCNF_COLUMN", whereTerm);
    // add a selector to filter the src-models column_name
    final int index = FilterModels.addSelector(filterModel, "COLUMN_NAME", 1, null);
    // iterate over selected dst-columns
    int[] selected = JTables.selectedModelRowsOf(getViewPanel().getJTable());
    for (int selectedRow : selected) {
      String dstColumnName =
          ViewModels.getValueAt(viewModel, selectedRow, "COLUMN_NAME", String.class);
      // apply filter to src view
      filterModel.enableSelectorEvaluate(index, dstColumnName, -1);
      // try to find a src-column with same name as in dst-table
      String srcColumnName = null;
      // A non-zero row count means the source view has a column with the destination's name, so
      // that name is used directly.
      if (filterModel.getRowCount() != 0) {
        srcColumnName = dstColumnName;
      }
      // if no src-column with same name as dst-column and we have one selected dst-column,
      // ask user to find a src-column
      else if (selected.length == 1) {
        srcColumnName = getSrcColumnName(mySrcViewName, dstColumnName);
      }
      // if we have a src-column name
      if (srcColumnName != null) {
        // apply filter to src view
        filterModel.enableSelectorEvaluate(index, srcColumnName, -1);
        // we have a src column?
        if (filterModel.getRowCount() != 0) {
          // copy all values to dst-model
          for (String columnName : COLUMNS_TO_COPY) {
            Object value =
                ViewModels.getValueAt(filterModel, 0, columnName);
            ViewModels.setValueAt(viewModel, value, selectedRow, columnName);
          }
        }
      }
    }
  }

  /**
   * Returns VIEW_NAME of the first picked row, or null when nothing was picked.
   */
  private String getSrcViewName() {
    XSrcData srcViewDataMgr = srcVdSupplier.get();
    // fetch selected view
    int[] indizes = srcViewDataMgr.getSelected(true, null, getViewPanel().getComponent());
    if (indizes.length == 0) {
      return null;
    }
    // apply selection
    ViewModel viewModel = srcViewDataMgr.getViewModel();
    // get name of selected view
    return ViewModels.getValueAt(viewModel,
        indizes[0],
        "VIEW_NAME",
        String.class);
  }

  /**
   * The picker is limited to columns of srcViewName, and its title gets the destination column
   * name so the user sees which column is being matched. It returns null when nothing is picked.
   */
  private String getSrcColumnName(String srcViewName, String dstColumnName) {
    if (mySrcCd == null) {
      mySrcCd = new XSrcData("XColumnName", getViewContext());
    }
    mySrcCd.addToTitle(":  " + dstColumnName);
    // fetch selected view
    int[] indizes =
        mySrcCd.getSelected(true, "VIEW_NAME='" + srcViewName + "'", getViewPanel().getComponent());
    if (indizes.length == 0) {
      return null;
    }
    // apply selection
    ViewModel viewModel = mySrcCd.getViewModel();
    // return selected src column name
    return ViewModels.getValueAt(viewModel,
        indizes[0],
        "COLUMN_NAME",
        String.class);
  }

  private void doRename() throws ExecutionException, IOException {
    final ViewModel viewModel = getViewPanel().getViewModel();
    final int modelRow = JTables.selectedModelRowOf(getViewPanel().getJTable());
    final String columnName =
        ViewModels.getValueAt(viewModel, modelRow, "COLUMN_NAME", String.class);
    final Frame parentFrame = Utilities.getParentFrame((JPanel) getViewPanel());
    // A null result means the dialog was cancelled, and nothing is renamed.
    final String newName = ViewNameDialog.open(parentFrame, columnName);
    if (newName == null) {
      return;
    }
    final String viewName = ViewModels.getValueAt(viewModel,
        modelRow,
        "VIEW_NAME",
        String.class);
    // All five renames run inside a single function passed to newTransactionalFunctionOf. Each
    // binds the new name, the view name and the old column name.
    SwingWorkers.doInBackground(
        ViewContexts.newTransactionalFunctionOf(getViewContext(), dataSource -> {
          // update column_cap
          renameColumnCap(viewName, columnName, newName);
          // update xcnf_key
          renameKey(viewName, columnName, newName);
          // update xcnf_keylist
          renameKeylist(viewName, columnName, newName);
          // update xcnf_link_column
          renameLinkColumn(viewName, columnName, newName);
          // update xcnf_column
          renameColumn(viewName, columnName, newName);
          return null;
        }));
    // After the rename the model is refreshed, and every row now named newName is selected, so the
    // renamed column stays selected.
    viewModel.refresh(null);
    int rowCount = viewModel.getRowCount();
    for (int i = 0; i < rowCount; i++) {
      String rowColumnName =
          ViewModels.getValueAt(viewModel, i, "COLUMN_NAME", String.class);
      if (rowColumnName.equals(newName)) {
        JTables.selectModelRowOf(getViewPanel().getJTable(), i, true);
      }
    }
  }

  private void renameColumnCap(String viewName, String columnName, String newName)
      throws SQLException {
    SqlExecutor.executeCmd(getViewContext(),
        "update xcnf_column_cap set column_name=? where view_name=? and column_name=?",
        newName,
        viewName,
        columnName);
  }

  private void renameKey(String viewName, String columnName, String newName) throws SQLException {
    SqlExecutor.executeCmd(getViewContext(),
        "update xcnf_key set column_syn=? where view_name=? and column_syn=?",
        newName,
        viewName,
        columnName);
  }

  // update xcnf_keylist
  private void renameKeylist(String viewName, String columnName, String newName)
      throws SQLException {
    SqlExecutor.executeCmd(getViewContext(),
        "update xcnf_keylist set key_column=? where view_name=? and key_column=?",
        newName,
        viewName,
        columnName);
    SqlExecutor.executeCmd(getViewContext(),
        "update xcnf_keylist set value_column=? where view_name=? and value_column=?",
        newName,
        viewName,
        columnName);
    // valid_column is optional, so only rows where it is set and equals the old name are renamed.
    SqlExecutor.executeCmd(getViewContext(),
        "update xcnf_keylist set valid_column=? where view_name=? and valid_column is not null and valid_column=?",
        newName,
        viewName,
        columnName);
  }

  // update xcnf_link_column
  private void renameLinkColumn(String viewName, String columnName, String newName)
      throws SQLException {
    // where table_at_column nessesary to apply this change
    SqlExecutor.executeCmd(getViewContext(),
        "update xcnf_link_column set master_column=? where master_view=? and nvl(master_column,detail_column)=?",
        newName,
        viewName,
        columnName);

    // where table_at_column was not set explicit
    SqlExecutor.executeCmd(getViewContext(),
        "update xcnf_link_column lc set master_column=detail_column where exists(select 1 from xcnf_link l where l.DETAIL_VIEW=? and l.master_view=lc.MASTER_VIEW and l.LINK_NAME=lc.LINK_NAME)and detail_column=? and master_column is null",
        viewName,
        columnName);

    // Renames detail_column for links whose detail view is this view, after the master side was
    // pinned above.
    SqlExecutor.executeCmd(getViewContext(),
        "update xcnf_link_column lc set detail_column=? where exists(select 1 from xcnf_link l where l.DETAIL_VIEW=? and l.master_view=lc.MASTER_VIEW and l.LINK_NAME=lc.LINK_NAME)and detail_column=?",
        newName,
        viewName,
        columnName);
  }

  // update xcnf_column
  private void renameColumn(String viewName, String columnName, String newName)
      throws SQLException {
    // The column definition itself is renamed last.
    SqlExecutor.executeCmd(getViewContext(),
        "update xcnf_column set column_name=? where view_name=? and column_name=?",
        newName,
        viewName,
        columnName);
  }
}
