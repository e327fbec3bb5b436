/*
 * Shows another table model unchanged and relays its change events as its own. With no model set
 * it reports 0 rows and 0 columns. setTableModel moves the single forwarding listener from the old
 * model to the new one and announces a structure change.
 */
package ixrevel.ui.swing.table;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A TableModel that shows the rows and columns of another (the decorated) model and passes its
 * changes on. Subclasses alter what is shown.
 */
public class TableModelDecorator<T extends TableModel> extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private T tableModel;

    /**
     * The event's range, column and type are copied, but the source becomes this decorator, so its
     * listeners see events from the model they are attached to. Because it is one stored instance,
     * it can later be removed again.
     */
    private final TableModelListener forwarder = e -> fireTableChanged(
            new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));

    public T getTableModel() {
        return tableModel;
    }

    public void setTableModel(final T tableModel) {
        // The old model is detached first; otherwise its changes would still reach this decorator.
        if (this.tableModel != null)
            this.tableModel.removeTableModelListener(forwarder);
        this.tableModel = tableModel;
        if (tableModel != null)
            tableModel.addTableModelListener(forwarder);
        // A new model can have different columns, so a full structure change is fired.
        fireTableStructureChanged();
    }

    @Override
    public int getRowCount() {
        return tableModel == null ? 0 : tableModel.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return tableModel == null ? 0 : tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(final int column) {
        // Needs a model to be set; without one the counts are 0, so a table asks for no names or
        // values.
        return tableModel.getColumnName(column);
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        return tableModel.getValueAt(row, column);
    }
}
