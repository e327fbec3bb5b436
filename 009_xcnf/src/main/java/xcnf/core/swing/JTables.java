package xcnf.core.swing;

import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.JTable;

/**
 * Selection of a table in model rows (the table may sort or filter its view).
 */
public final class JTables {

	private JTables() {
	}

	/** The model row of the first selected row, -1 when none is selected. */
	public static int selectedModelRowOf(JTable table) {
		int viewRow = table.getSelectedRow();
		return viewRow < 0 ? -1 : table.convertRowIndexToModel(viewRow);
	}

	/** The model rows of the selected rows, in the table's order. */
	public static int[] selectedModelRowsOf(JTable table) {
		return Arrays.stream(table.getSelectedRows()).map(table::convertRowIndexToModel).toArray();
	}

	/** Selects the model row alone. */
	public static void selectModelRowOf(JTable table, int modelRow) {
		selectModelRowOf(table, modelRow, true);
	}

	/**
	 * Selects the model row, alone when exclusive, else in addition to the selection, and scrolls
	 * it into view. A row the table does not show is not selected.
	 */
	public static void selectModelRowOf(JTable table, int modelRow, boolean exclusive) {
		if (modelRow < 0 || modelRow >= table.getModel().getRowCount()) {
			return;
		}
		int viewRow = table.convertRowIndexToView(modelRow);
		if (viewRow < 0) {
			return;
		}
		if (exclusive) {
			table.setRowSelectionInterval(viewRow, viewRow);
		} else {
			table.addRowSelectionInterval(viewRow, viewRow);
		}
		Rectangle cell = table.getCellRect(viewRow, 0, true);
		table.scrollRectToVisible(cell);
	}

}
