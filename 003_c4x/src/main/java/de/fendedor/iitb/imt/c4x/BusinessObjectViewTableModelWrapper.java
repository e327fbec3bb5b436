/*
 * Presents a wrapped table model to the GIS with extra read-only columns appended after the
 * wrapped ones, one for each encoded column of the view model, each showing the renderer's label
 * for the encoded value. The encoded and hidden columns are found once, in the constructor, from
 * the view model's column descriptors. Reads go straight to the wrapped model, while edit checks
 * and writes first pass the column index through the redirector. Listener registration is
 * forwarded to the wrapped model.
 */
package de.fendedor.iitb.imt.c4x;

import java.awt.Component;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.JLabel;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.eclipse.collections.impl.list.mutable.primitive.IntArrayList;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.model.ViewModel;

/**
 * Wraps another GUI table model to show a special view on business objects.
 * <p/>
 * The wrapper adds columns for encoded columns to show them with their rendered label in the table.
 *
 */
public final class BusinessObjectViewTableModelWrapper implements TableModel
{
	private final Logger logger = LoggerFactory.getLogger(getClass());

	// the wrapped view model
	private final ViewModel viewModel;

	// the wrapped table model
	private final TableModel wrappedTableModel;

	/**
	 * The function to redirect the original view model columns to supply a
	 * different table model column for writing values.
	 */
	private final Function<Integer, Integer> onWriteColumnIndexRedirector;

	// detected encoded columns
	private int[] encodedColumns;

	// all columns to be hidden in the target table
	private int[] encodedOrHiddenColumns;

	/**
	 * Only the redirector is checked for null. Because init runs here, the column layout stays
	 * fixed for the wrapper's lifetime.
	 */
	public BusinessObjectViewTableModelWrapper(ViewModel viewModel,
		TableModel wrappedTableModel,
		Function<Integer, Integer> onWriteColumnIndexRedirector)
	{
		this.viewModel = viewModel;
		this.wrappedTableModel = wrappedTableModel;
		this.onWriteColumnIndexRedirector = Objects.requireNonNull(onWriteColumnIndexRedirector);

		init();

		if (logger.isTraceEnabled()) {
			final int columns = wrappedTableModel.getColumnCount();
			for (int column = 0; column < columns; ++column) {
				final String columnName = this.wrappedTableModel.getColumnName(column);
				final Class<?> columnClass = this.wrappedTableModel.getColumnClass(column);
				logger.trace("wrapped column {} of class {}", columnName, columnClass);
			}
		}
	}

	/**
	 * Finds encoded and hidden columns.
	 */
	private void init()
	{
		// The positions collected here are indexes into getAllColumnDescs, and they are later used
		// as column indexes for both the wrapped model and viewModel.getColumnDesc.
		AbstractColumnDesc[] columnDescs = viewModel.getAllColumnDescs();
		IntArrayList encodedCols
				= new IntArrayList(columnDescs.length);
		IntArrayList encodedOrHiddenCols
				= new IntArrayList(columnDescs.length);

		for (int i = 0; i < columnDescs.length; ++i) {
			AbstractColumnDesc columnDesc = columnDescs[i];
			// Hidden is checked first, so a column that is both hidden and encoded is only listed
			// as hidden and gets no appended label column.
			if (isHidden(columnDesc)) {
				encodedOrHiddenCols.add(i);
			}
			else if (isEncoded(columnDesc)) {
				encodedOrHiddenCols.add(i);
				encodedCols.add(i);
			}
		}

		this.encodedColumns = encodedCols.toArray();
		this.encodedOrHiddenColumns = encodedOrHiddenCols.toArray();
	}

	/*
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount()
	{
		// For example, a wrapped model with 10 columns and encoded columns [2, 5] gives 12
		// columns. Column 11 then shows the label for column 5.
		return this.wrappedTableModel.getColumnCount() + this.encodedColumns.length;
	}

	@Override
	public int getRowCount()
	{
		return this.wrappedTableModel.getRowCount();
	}

	public int[] getEncodedColumns()
	{
		// Returns a copy, so callers cannot change the wrapper's column lists.
		return this.encodedColumns.clone();
	}

	public int[] getEncodedOrHiddenColumns()
	{
		return this.encodedOrHiddenColumns.clone();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{

		// The redirected index decides the result. Any index that redirects to the wrapped column
		// count or beyond, such as the appended label columns under the identity redirector, is
		// not editable.
		int redirectedColumnIndex = onWriteColumnIndexRedirector.apply(columnIndex);
		return (redirectedColumnIndex < wrappedTableModel.getColumnCount())
				? wrappedTableModel.isCellEditable(rowIndex, redirectedColumnIndex)
				: false;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		// The appended label columns report String because they normally return the renderer's
		// label text.
		return (columnIndex < this.wrappedTableModel.getColumnCount())
				? this.wrappedTableModel.getColumnClass(columnIndex)
				: String.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		Object result = null;
		if (columnIndex < this.wrappedTableModel.getColumnCount()) {
			result = this.wrappedTableModel.getValueAt(rowIndex, columnIndex);
		}
		else {
			//
			// build label from encoded column related to index
			// respect column view desc renderer
			//
			int encColumnIndex
					= this.encodedColumns[columnIndex - this.wrappedTableModel.getColumnCount()];
			// The encoded value is read through this method at its original column index. The
			// renderer's component text is used only when it is a JLabel; otherwise the raw value
			// is returned.
			Object encValue = this.getValueAt(rowIndex, encColumnIndex);
			AbstractColumnDesc columnDesc
					= this.viewModel.getColumnDesc(encColumnIndex);
			Component comp = null;
			CellRenderer cellRenderer = columnDesc.getRenderer();
			if (cellRenderer != null) {
				comp = cellRenderer.getModelCellRendererComponent(
					this.viewModel, encValue, rowIndex, encColumnIndex);
			}
			result = (comp instanceof JLabel)
					? ((JLabel) comp).getText()
					: encValue;
		}

		return result;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		// With the redirector built from (3, 4, 7, 8), a write to column 3 is stored in wrapped
		// column 7. A redirected index past the wrapped columns throws IllegalArgumentException.
		int redirectedColumnIndex = onWriteColumnIndexRedirector.apply(columnIndex);
		if (redirectedColumnIndex < wrappedTableModel.getColumnCount()) {
			this.wrappedTableModel.setValueAt(aValue, rowIndex, redirectedColumnIndex);
		}
		else {
			throw new IllegalArgumentException(
				"Column '" + redirectedColumnIndex + "' is read only.");
		}
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		String result = null;
		if (columnIndex < this.wrappedTableModel.getColumnCount()) {
			AbstractColumnDesc columnDesc
					= this.viewModel.getColumnDesc(columnIndex);
			result = columnDesc.columnLabel;
			if (isEncoded(columnDesc)) {
				// The asterisk marks an encoded source column; its appended label twin, built
				// below, carries the plain label.
				result += "*";
			}
		}
		else {
			int encodedColumnIndex
					= this.encodedColumns[
							columnIndex - this.wrappedTableModel.getColumnCount()];
			AbstractColumnDesc columnDesc
					= this.viewModel.getColumnDesc(encodedColumnIndex);
			result = columnDesc.columnLabel;
		}
		return result;
	}

	@Override
	public void addTableModelListener(TableModelListener listener)
	{
		// Listeners are attached to the wrapped model, so the events they receive use the wrapped
		// model's column indexes, and the appended columns raise no events of their own.
		this.wrappedTableModel.addTableModelListener(listener);
	}

	@Override
	public void removeTableModelListener(TableModelListener listener)
	{
		this.wrappedTableModel.removeTableModelListener(listener);
	}

	private static boolean isEncoded(AbstractColumnDesc columnDesc)
	{
		return ColumnDescs.isEncoded(columnDesc);
	}

	private static boolean isHidden(AbstractColumnDesc columnDesc)
	{
		// Hidden key columns count as hidden too, so they are excluded in the same way as hidden
		// columns.
		return columnDesc.isHidden() || columnDesc.isHiddenKey();
	}
}
