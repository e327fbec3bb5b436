package xcnf.core.view.panel;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.Configuration;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator.Wildcard;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.JTables;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.exportPackage.ExportDialog;

/**
 * The standard functions of a view panel, as actions of the context menu and the standard
 * buttons. A view offers an action when its XCNF_VIEW flag is set (see
 * {@link ViewDesc#isActionEnabled}); configuring the table needs the table right, the layouts the
 * layout right, and the actions changing rows the edit right.
 */
public class StdFunc {

	private static final Logger logger = LoggerFactory.getLogger(StdFunc.class);

	/** The standard functions, with the XCNF_VIEW flag offering them (none: always offered). */
	public enum ActionType {
		CONFIG_TABLE("CONFIG_TABLE", "Tabelle konfigurieren..."),
		CONFIG_FILTER("CONFIG_FILTER", "Filter ein/aus"),
		CONFIG_MASK("CONFIG_MASK", "Maske konfigurieren..."),
		CONFIG_SELECT("CONFIG_SELECT", "Auswahl konfigurieren..."),
		SAVE_LAYOUT("SAVE_LAYOUT", "Layout speichern"),
		LOAD_LAYOUT("SAVE_LAYOUT", "Layout laden"),
		COLUMNS_OPTIMAL("COLUMN_OPTIMIZED", "Optimale Spaltenbreite"),
		MULTIPLE_EDIT(null, "Mehrfach bearbeiten..."),
		SORT("SORT_BUTTON", "Sortieren..."),
		SELECT("SELECT_BUTTON", "Auswählen..."),
		INSERT("INSERT_BUTTON", "Neu"),
		SAVE("SAVE_BUTTON", "Speichern"),
		INSERT_COPY("INSERT_COPY", "Kopie einfügen"),
		DELETE("DELETE_BUTTON", "Löschen"),
		REFRESH("REFRESH_BUTTON", "Aktualisieren"),
		HISTORY(null, "Historie"),
		OPEN(null, "Öffnen"),
		EXPORT("EXPORT_BUTTON", "Export..."),
		XLSX_EXPORT("EXPORT_BUTTON", "XLSX-Export...");

		private final String flagColumn;
		private final String label;

		ActionType(String flagColumn, String label) {
			this.flagColumn = flagColumn;
			this.label = label;
		}

		/** The XCNF_VIEW column whose flag offers the action, null for an action always offered. */
		public String getFlagColumn() {
			return flagColumn;
		}

		public String getLabel() {
			return label;
		}
	}

	private final SimpleViewPanel viewPanel;
	private final Map<ActionType, Action> actions = new EnumMap<>(ActionType.class);

	public StdFunc(SimpleViewPanel viewPanel) {
		this.viewPanel = viewPanel;
	}

	/**
	 * The action of the type; null when the view does not offer it or this framework has no screen
	 * for it (mask and select configuration, history).
	 */
	public Action getAction(ActionType type) {
		if (!viewPanel.getViewDesc().isActionEnabled(type)) {
			return null;
		}
		return actions.computeIfAbsent(type, this::createAction);
	}

	private Action createAction(ActionType type) {
		ViewDesc viewDesc = viewPanel.getViewDesc();
		switch (type) {
		case CONFIG_TABLE:
			return viewDesc.isCTableRight() ? action(type, true, this::configTable) : null;
		case CONFIG_FILTER:
			return viewPanel.getViewModel() instanceof FilterModel
					? action(type, true, () -> viewPanel.getFilterPanel().getComponent().setVisible(!viewPanel.getFilterPanel().getComponent().isVisible()))
					: null;
		case SAVE_LAYOUT:
			return viewDesc.isLayoutRight() ? action(type, true, this::saveLayout) : null;
		case LOAD_LAYOUT:
			return viewDesc.isLayoutRight() ? action(type, true, () -> loadLayout(true)) : null;
		case COLUMNS_OPTIMAL:
			return action(type, true, this::optimalColumns);
		case MULTIPLE_EDIT:
			return action(type, viewDesc.isEditable(), this::multipleEdit);
		case SORT:
			return action(type, true, this::sort);
		case SELECT:
			return action(type, true, this::select);
		case INSERT:
			return action(type, viewDesc.isEditable(), viewPanel::doInsert);
		case SAVE:
			return action(type, viewDesc.isEditable(), viewPanel::doCommit);
		case INSERT_COPY:
			return action(type, viewDesc.isEditable(), viewPanel::doInsertCopy);
		case DELETE:
			return action(type, viewDesc.isEditable(), () -> viewPanel.doDelete(true));
		case REFRESH:
			return action(type, true, viewPanel::refresh);
		case OPEN:
			return viewDesc.getLinkDescs().isEmpty() ? null : action(type, true, this::open);
		case EXPORT:
		case XLSX_EXPORT:
			return action(type, true, () -> export(type == ActionType.XLSX_EXPORT));
		default:
			return null;
		}
	}

	private static Action action(ActionType type, boolean enabled, Runnable function) {
		Action action = new AbstractAction(type.getLabel()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent event) {
				function.run();
			}
		};
		action.setEnabled(enabled);
		return action;
	}

	private String title() {
		return viewPanel.getViewModel().getCurrentTitle();
	}

	private boolean ask(Object message, String title) {
		return JOptionPane.showConfirmDialog(viewPanel, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
	}

	/** Choosing the columns shown. */
	private void configTable() {
		CnfTable table = viewPanel.getCnfTable();
		JPanel choice = new JPanel(new GridLayout(0, 1));
		Map<String, JCheckBox> boxes = new LinkedHashMap<>();
		for (String name : table.getAllColumnNames()) {
			JCheckBox box = new JCheckBox(table.getLabel(name), table.isColumnShown(name));
			boxes.put(name, box);
			choice.add(box);
		}
		if (ask(choice, ActionType.CONFIG_TABLE.getLabel())) {
			boxes.forEach((name, box) -> table.setColumnShown(name, box.isSelected()));
		}
	}

	/** Writes the table's layout as the user's layout of the view (XCNF_VIEW_LAYOUT, context '*'). */
	void saveLayout() {
		ViewContext viewContext = viewPanel.getViewContext();
		String viewName = viewPanel.getViewDesc().getViewName();
		String layout = viewPanel.getCnfTable().getColumnLayout();
		try {
			int profile = ViewContexts.getUserIdFor(viewContext);
			ViewContexts.applyInTransaction(viewContext, dataSource -> {
				SqlExecutor.executeCmd(viewContext, "delete from XCNF_VIEW_LAYOUT where VIEW_NAME=? and PROFILE_NR=? and CONTEXT='*'", viewName, profile);
				return SqlExecutor.executeCmd(viewContext, "insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT,COLUMN_LAYOUT)values(?,?,'*',?)", viewName,
						profile, layout);
			});
		} catch (Exception failure) {
			Global.err(viewContext, "Layout kann nicht gespeichert werden", failure);
		}
	}

	/**
	 * Applies the user's layout of the view, else its default layout, and tells whether there was
	 * one; a failure is reported when report, else only logged.
	 */
	boolean loadLayout(boolean report) {
		ViewContext viewContext = viewPanel.getViewContext();
		try {
			int profile = ViewContexts.getUserIdFor(viewContext);
			List<String> layouts = SqlExecutor.selectList(viewContext,
					"select COLUMN_LAYOUT from XCNF_VIEW_LAYOUT where VIEW_NAME=? and CONTEXT='*' and PROFILE_NR in (?,?) and COLUMN_LAYOUT is not null "
							+ "order by case when PROFILE_NR=? then 0 else 1 end",
					String.class, viewPanel.getViewDesc().getViewName(), profile, Configuration.DEFAULT_LAYOUT_PROFILE_NR, profile);
			if (!layouts.isEmpty()) {
				viewPanel.getCnfTable().applyColumnLayout(layouts.get(0));
				return true;
			}
		} catch (SQLException | RuntimeException failure) {
			if (report) {
				Global.err(viewContext, "Layout kann nicht geladen werden", failure);
			} else {
				logger.warn("layout of view {} not applied: {}", viewPanel.getViewDesc().getViewName(), failure.toString());
			}
		}
		return false;
	}

	/** Widens each shown column to its header and the values of its first 500 rows. */
	void optimalColumns() {
		JTable table = viewPanel.getJTable();
		for (int column = 0; column < table.getColumnCount(); column++) {
			TableColumn tableColumn = table.getColumnModel().getColumn(column);
			TableCellRenderer header = table.getTableHeader().getDefaultRenderer();
			int width = header.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, column).getPreferredSize().width;
			for (int row = 0; row < Math.min(table.getRowCount(), 500); row++) {
				Component cell = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
				width = Math.max(width, cell.getPreferredSize().width);
			}
			tableColumn.setPreferredWidth(width + table.getIntercellSpacing().width + 4);
		}
	}

	/** Sets one value into a column of all selected rows. */
	private void multipleEdit() {
		if (!viewPanel.stopEditing()) {
			return;
		}
		ViewModel model = viewPanel.getViewModel();
		int[] rows = JTables.selectedModelRowsOf(viewPanel.getJTable());
		JComboBox<String> columns = columnChoice(model);
		JTextField value = new JTextField(20);
		JPanel form = new JPanel(new GridLayout(0, 1));
		form.add(columns);
		form.add(value);
		if (rows.length == 0 || !ask(form, ActionType.MULTIPLE_EDIT.getLabel() + " (" + rows.length + ")")) {
			return;
		}
		int column = columns.getSelectedIndex();
		try {
			for (int row : rows) {
				if (model.isCellEditable(row, column)) {
					model.setValueAt(value.getText().isEmpty() ? null : value.getText(), row, column);
				}
			}
		} catch (IllegalArgumentException | ClassCastException refused) {
			JOptionPane.showMessageDialog(viewPanel, refused.getMessage(), title(), JOptionPane.WARNING_MESSAGE);
		}
	}

	private static JComboBox<String> columnChoice(ViewModel model) {
		JComboBox<String> columns = new JComboBox<>();
		for (int column = 0; column < model.getColumnCount(); column++) {
			columns.addItem(model.getColumnDesc(column).getColumnLabel());
		}
		return columns;
	}

	/** Orders the rows by a column. */
	private void sort() {
		ViewModel model = viewPanel.getViewModel();
		JComboBox<String> columns = columnChoice(model);
		JCheckBox descending = new JCheckBox("absteigend");
		JPanel form = new JPanel(new GridLayout(0, 1));
		form.add(columns);
		form.add(descending);
		if (viewPanel.stopEditing() && ask(form, ActionType.SORT.getLabel())) {
			viewPanel.saveSelection();
			model.sort(columns.getSelectedIndex(), !descending.isSelected());
			viewPanel.restoreSelection();
		}
	}

	/**
	 * Loads the rows meeting a condition over the view's column names (empty: all rows); with the
	 * wildcard ASTERIKS a '*' inside a quoted value stands for SQL's '%'.
	 */
	private void select() {
		String where = (String) JOptionPane.showInputDialog(viewPanel, "Bedingung (SQL über die Spaltennamen, leer: alle Zeilen):", title(),
				JOptionPane.PLAIN_MESSAGE, null, null, viewPanel.getWhere());
		if (where != null) {
			StringBuilder condition = new StringBuilder(where);
			boolean asterisk = XCNFSettings.getWildcard() == Wildcard.ASTERIKS;
			boolean quoted = false;
			for (int i = 0; asterisk && i < condition.length(); i++) {
				quoted ^= condition.charAt(i) == '\'';
				if (quoted && condition.charAt(i) == '*') {
					condition.setCharAt(i, '%');
				}
			}
			viewPanel.refresh(true, false, condition.toString());
		}
	}

	/** Opens the detail of the selected tab (else the first link) in a frame of its own. */
	private void open() {
		TabbedViewPanel tabs = viewPanel.getTabbedViewPanel();
		openLink(tabs != null && tabs.getSelectedLinkName() != null ? tabs.getSelectedLinkName() : viewPanel.getViewDesc().getLinkDescs().get(0).getLinkName());
	}

	/** Opens the detail of the link in a frame of its own, over the selected rows; a failure is reported. */
	public void openLink(String link) {
		try {
			ViewFrameGenerator.generator(viewPanel.getViewContext()).master(viewPanel, viewPanel.getLinkDesc(link)).generateViewFrame().setVisible(true);
		} catch (IllegalStateException failure) {
			Global.err(viewPanel.getViewContext(), "View " + link + " kann nicht geöffnet werden.", failure);
		}
	}

	private void export(boolean xlsx) {
		if (xlsx) {
			ExportDialog.exportXlsx(viewPanel, viewPanel.getViewModel());
		} else {
			ExportDialog.showExportDialog(viewPanel, viewPanel.getViewModel());
		}
	}

	static void showUserError(Component parent, UserErrorException failure, String title) {
		JOptionPane.showMessageDialog(parent, failure.getMessage(), title, JOptionPane.WARNING_MESSAGE);
	}

}
