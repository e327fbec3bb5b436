package xcnf.core.view.panel;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import xcnf.core.swing.JTables;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.datatransfer.ViewTransferable;
import xcnf.core.view.model.ViewModel;

/**
 * The table of a view panel: its model is the view model (model rows are the view's rows), each
 * column shows with its column description's label, renderer and editor; hidden columns are left
 * out. Refused values are reported and leave the cell as it was. Copying puts the selected rows on
 * the clipboard as a view transferable.
 */
public class CnfTable extends JTable {

	private static final long serialVersionUID = 1L;

	private final SimpleViewPanel viewPanel;
	/** The columns not shown, by name (hidden by their description or by the user). */
	private final Map<String, TableColumn> removed = new LinkedHashMap<>();

	public CnfTable(SimpleViewPanel viewPanel) {
		super(viewPanel.getViewModel());
		this.viewPanel = viewPanel;
		setAutoResizeMode(AUTO_RESIZE_OFF);
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		createDefaultColumnsFromModel();
		setTransferHandler(new TransferHandler() {
			private static final long serialVersionUID = 1L;

			@Override
			public int getSourceActions(JComponent component) {
				return COPY;
			}

			@Override
			protected Transferable createTransferable(JComponent component) {
				return ViewTransferable.of(getModel(), JTables.selectedModelRowsOf(CnfTable.this));
			}
		});
	}

	@Override
	public ViewModel getModel() {
		return (ViewModel) super.getModel();
	}

	@Override
	public void createDefaultColumnsFromModel() {
		if (viewPanel == null) {
			return; // called by JTable's constructor, before this table is set up
		}
		super.createDefaultColumnsFromModel();
		removed.clear();
		for (TableColumn column : Collections.list(getColumnModel().getColumns())) {
			AbstractColumnDesc columnDesc = getModel().getColumnDesc(column.getModelIndex());
			column.setIdentifier(columnDesc.getColumnName());
			column.setHeaderValue(columnDesc.getColumnLabel());
			if (columnDesc.getRenderer() instanceof TableCellRenderer) {
				column.setCellRenderer((TableCellRenderer) columnDesc.getRenderer());
			}
			column.setCellEditor(columnDesc.getEditor());
			if (columnDesc.isHidden()) {
				setColumnShown(columnDesc.getColumnName(), false);
			}
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return viewPanel.getViewDesc().isEditable() && super.isCellEditable(row, column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		setChangedValue(viewPanel, getModel(), value, convertRowIndexToModel(row), convertColumnIndexToModel(column));
	}

	/**
	 * Sets an edited value into the model unless it equals the cell's value (so that the row does
	 * not count as changed); a refused value is reported.
	 */
	static void setChangedValue(SimpleViewPanel viewPanel, ViewModel model, Object value, int row, int column) {
		AbstractColumnDesc columnDesc = model.getColumnDesc(column);
		try {
			if (!Objects.equals(columnDesc.transform(value), model.getValueAt(row, column))) {
				model.setValueAt(value, row, column);
			}
		} catch (IllegalArgumentException | ClassCastException refused) {
			JOptionPane.showMessageDialog(viewPanel, columnDesc.getColumnLabel() + ": " + refused.getMessage(), model.getCurrentTitle(),
					JOptionPane.WARNING_MESSAGE);
		}
	}

	/** The names of the model's columns, shown ones in their shown order, then the others. */
	public List<String> getAllColumnNames() {
		List<String> names = new ArrayList<>();
		for (TableColumn column : Collections.list(getColumnModel().getColumns())) {
			names.add((String) column.getIdentifier());
		}
		names.addAll(removed.keySet());
		return names;
	}

	public String getLabel(String columnName) {
		return getModel().getColumnDesc(getModel().findColumn(columnName)).getColumnLabel();
	}

	public boolean isColumnShown(String columnName) {
		return !removed.containsKey(columnName);
	}

	/** Shows (appended at the end) or hides the column. */
	public void setColumnShown(String columnName, boolean shown) {
		if (shown && removed.containsKey(columnName)) {
			addColumn(removed.remove(columnName));
		} else if (!shown && !removed.containsKey(columnName)) {
			TableColumn column = getColumn(columnName);
			removed.put(columnName, column);
			removeColumn(column);
		}
	}

	/** The layout: "NAME width shown;..." for all columns, the shown ones in their order first. */
	public String getColumnLayout() {
		StringJoiner layout = new StringJoiner(";");
		for (String name : getAllColumnNames()) {
			TableColumn column = isColumnShown(name) ? getColumn(name) : removed.get(name);
			layout.add(name + " " + column.getPreferredWidth() + " " + (isColumnShown(name) ? 1 : 0));
		}
		return layout.toString();
	}

	/** Applies a layout of {@link #getColumnLayout()}; columns it does not name stay as they are. */
	public void applyColumnLayout(String layout) {
		int position = 0;
		for (String entry : layout.split(";")) {
			String[] parts = entry.trim().split(" ");
			if (parts.length < 3 || getModel().findColumn(parts[0]) < 0) {
				continue;
			}
			boolean shown = "1".equals(parts[2]) && !getModel().getColumnDesc(getModel().findColumn(parts[0])).isHidden();
			setColumnShown(parts[0], shown);
			TableColumn column = shown ? getColumn(parts[0]) : removed.get(parts[0]);
			column.setPreferredWidth(Integer.parseInt(parts[1]));
			if (shown) {
				moveColumn(getColumnModel().getColumnIndex(parts[0]), position++);
			}
		}
	}

}
