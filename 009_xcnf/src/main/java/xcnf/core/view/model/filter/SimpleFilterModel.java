/*
 * Keeps a map from its own rows to those rows of a wrapped view model that pass its equality
 * selectors, and hands every other call on to the wrapped model. The constructor registers a
 * listener on the wrapped model and filters once. Selector changes filter again and fire a full
 * data change. Events from the wrapped model are translated: inserted rows are appended without
 * testing, cell updates are fired for the shown rows they touch, and any other event filters
 * again. The selection belongs to this model and is cleared on each filter.
 */
package xcnf.core.view.model.filter;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.IntStream;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.updater.UpdaterException;

/**
 * A {@link FilterModel} over another view model: row i is row {@code myRowMap[i]} of
 * {@link #filteredViewModel}; everything else is passed on to it. Rows inserted stay shown until
 * the model filters again (on a load, sort, delete or selector change).
 */
public class SimpleFilterModel extends AbstractTableModel implements FilterModel {

	private static final long serialVersionUID = 1L;

	/**
	 * The type given to addSelector is not stored, so every selector tests equality; a null value
	 * switches the selector off.
	 */
	private static final class Selector implements Serializable {

		private static final long serialVersionUID = 1L;

		final int column;
		Object value;

		Selector(int column, Object value) {
			this.column = column;
			this.value = value;
		}

	}

	protected ViewModel filteredViewModel;
	/**
	 * Holds the wrapped model's row for each shown row; filter() rebuilds it in ascending order,
	 * and inserts append to its end.
	 */
	protected int[] myRowMap = new int[0];
	private final List<Selector> selectors = new ArrayList<>();
	/**
	 * Holds row indices of this model, not of the wrapped one.
	 */
	private int[] selection = new int[0];
	private final transient TableModelListener filteredListener = this::filteredChanged;

	public SimpleFilterModel() {
	}

	public SimpleFilterModel(ViewModel viewModelToFilter) {
		filteredViewModel = viewModelToFilter;
		filteredViewModel.addTableModelListener(filteredListener);
		filter();
	}

	@Override
	public int addSelector(int column, int type, Object value) {
		selectors.add(new Selector(column, value));
		// A selector without a value lets every row pass, so there is nothing to filter again or
		// fire.
		if (value != null) {
			filter();
			fireTableDataChanged();
		}
		return selectors.size() - 1;
	}

	@Override
	public void enableSelectorEvaluate(int selector, Object value, int type) {
		selectors.get(selector).value = value;
		filter();
		fireTableDataChanged();
	}

	private void filter() {
		// Each wrapped row is tested against all selectors; with six rows of which rows 1 and 4
		// pass, the map becomes [1, 4].
		myRowMap = IntStream.range(0, filteredViewModel.getRowCount()).filter(this::passes).toArray();
		// Old selection indices point into the previous map, so they are dropped.
		selection = new int[0];
	}

	private boolean passes(int filteredRow) {
		for (Selector selector : selectors) {
			// The selector value goes through the column description's transform before the
			// Objects.equals comparison, so it is compared in the column's own class.
			if (selector.value != null && !Objects.equals(filteredViewModel.getColumnDesc(selector.column).transform(selector.value),
					filteredViewModel.getValueAt(filteredRow, selector.column))) {
				return false;
			}
		}
		return true;
	}

	private void filteredChanged(TableModelEvent event) {
		int first = event.getFirstRow();
		int last = event.getLastRow();
		// Inserted rows are shown whether or not they pass; with the map [0, 2, 5] and rows 6 to 6
		// inserted, it becomes [0, 2, 5, 6] and row 3 is fired as inserted.
		if (event.getType() == TableModelEvent.INSERT) {
			int shown = myRowMap.length;
			myRowMap = IntStream.concat(Arrays.stream(myRowMap), IntStream.rangeClosed(first, last)).toArray();
			fireTableRowsInserted(shown, myRowMap.length - 1);
		} else if (event.getType() == TableModelEvent.UPDATE && first != TableModelEvent.HEADER_ROW && last != Integer.MAX_VALUE) {
			for (int row = 0; row < myRowMap.length; row++) {
				if (myRowMap[row] >= first && myRowMap[row] <= last) {
					// Each shown row in the updated range gets its own event, carrying the column
					// of the original event.
					fireTableChanged(new TableModelEvent(this, row, row, event.getColumn()));
				}
			}
		} else {
			// Deletes and whole-table changes shift the wrapped rows, so the map is rebuilt
			// instead of patched.
			filter();
			if (first == TableModelEvent.HEADER_ROW) {
				fireTableStructureChanged();
			} else {
				fireTableDataChanged();
			}
		}
	}

	@Override
	public ViewSatellite getSatellite() {
		return filteredViewModel.getSatellite();
	}

	@Override
	public ViewContext getViewContext() {
		return filteredViewModel.getViewContext();
	}

	@Override
	public int getRowCount() {
		return myRowMap.length;
	}

	@Override
	public int getColumnCount() {
		return filteredViewModel.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return filteredViewModel.getColumnName(column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return filteredViewModel.getColumnClass(column);
	}

	@Override
	public int findColumn(String columnName) {
		return filteredViewModel.findColumn(columnName);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return filteredViewModel.isCellEditable(myRowMap[row], column);
	}

	@Override
	public Object getValueAt(int row, int column) {
		return filteredViewModel.getValueAt(myRowMap[row], column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		filteredViewModel.setValueAt(value, myRowMap[row], column);
	}

	@Override
	public void setValue(Object value, int row, int column) {
		filteredViewModel.setValue(value, myRowMap[row], column);
	}

	@Override
	public ViewDesc getViewDesc() {
		return filteredViewModel.getViewDesc();
	}

	@Override
	public ViewPanel getViewPanel() {
		return filteredViewModel.getViewPanel();
	}

	@Override
	public AbstractColumnDesc getColumnDesc(int column) {
		return filteredViewModel.getColumnDesc(column);
	}

	@Override
	public AbstractColumnDesc[] getAllColumnDescs() {
		return filteredViewModel.getAllColumnDescs();
	}

	@Override
	public int[] getKeyIndizes() {
		return filteredViewModel.getKeyIndizes();
	}

	@Override
	public String getCurrentTitle() {
		return filteredViewModel.getCurrentTitle();
	}

	@Override
	public ViewModel getBaseModel() {
		return filteredViewModel.getBaseModel();
	}

	@Override
	public int getBaseRow(int row) {
		// Maps twice, first to the wrapped row and then through the wrapped model to its base row.
		return filteredViewModel.getBaseRow(myRowMap[row]);
	}

	@Override
	public ViewModel getMasterModel() {
		return filteredViewModel.getMasterModel();
	}

	@Override
	public void setMasterRows() {
		filteredViewModel.setMasterRows();
	}

	@Override
	public void setMasterRows(int[] masterRows) {
		filteredViewModel.setMasterRows(masterRows);
	}

	@Override
	public void setMasterRow(int masterRow) {
		filteredViewModel.setMasterRow(masterRow);
	}

	@Override
	public int[] getSelection() {
		// Callers get a copy, so changing it leaves this model's selection unchanged.
		return selection.clone();
	}

	@Override
	public void setSelection(int... rows) {
		selection = rows.clone();
	}

	@Override
	public void refresh(String where) throws IOException {
		filteredViewModel.refresh(where);
	}

	@Override
	public void refreshRow(int row) {
		filteredViewModel.refreshRow(myRowMap[row]);
	}

	@Override
	public int insertRow() {
		// The index assumes that the wrapped model's insert event has already appended the new row
		// to the end of myRowMap.
		return filteredViewModel.insertRow() < 0 ? -1 : myRowMap.length - 1;
	}

	@Override
	public void deleteRow(int row) {
		// If the wrapped model fires a delete event, filteredChanged filters again and the row
		// leaves this model.
		filteredViewModel.deleteRow(myRowMap[row]);
	}

	@Override
	public void save(boolean check) throws IOException, UserErrorException, UpdaterException {
		filteredViewModel.save(check);
	}

	@Override
	public boolean isModified() {
		return filteredViewModel.isModified();
	}

	@Override
	public boolean isModified(int row) {
		return filteredViewModel.isModified(myRowMap[row]);
	}

	@Override
	public Color getTableColor(int row, int column) {
		return filteredViewModel.getTableColor(myRowMap[row], column);
	}

	@Override
	public void sort(int column, boolean ascending) {
		// The order is changed in the wrapped model; this model follows only through the event
		// that model fires, which makes it filter again.
		filteredViewModel.sort(column, ascending);
	}

}
