/*
 * Wraps a table model and passes row and column counts, column names, column classes and cell
 * values through to it. Cell editing is not overridden, so AbstractTableModel keeps every cell
 * read-only.
 */
package xcnf.core.view.table;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A read-only table model showing another one's cells.
 */
public class ExtendedTableModelAdapter extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	private final TableModel model;

	/**
	 * No listener is registered on the wrapped model, so its changes fire no events from this
	 * adapter.
	 */
	public ExtendedTableModelAdapter(TableModel model) {
		this.model = model;
	}

	@Override
	public int getRowCount() {
		return model.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return model.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	@Override
	public Object getValueAt(int row, int column) {
		return model.getValueAt(row, column);
	}

}
