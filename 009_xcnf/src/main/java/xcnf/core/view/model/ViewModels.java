package xcnf.core.view.model;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.link.ViewSatellite;

/**
 * Helpers reading and writing view models by column name; typed reads convert the value (e.g.
 * a number to Long, a legacy flag to Boolean).
 */
public final class ViewModels {

	private ViewModels() {
	}

	/** The index of the named column; throws IllegalArgumentException when there is none. */
	public static int findColumn(ViewModel model, String column) {
		int index = model.findColumn(column);
		if (index < 0) {
			throw new IllegalArgumentException("no column " + column + " in view " + model.getViewDesc().getViewName());
		}
		return index;
	}

	public static Object getValueAt(ViewModel model, int row, String column) {
		return model.getValueAt(row, findColumn(model, column));
	}

	public static <T> T getValueAt(ViewModel model, int row, String column, Class<T> type) {
		return getValueAt(model, row, findColumn(model, column), type);
	}

	public static <T> T getValueAt(ViewModel model, int row, int column, Class<T> type) {
		return ColumnDescs.convert(model.getValueAt(row, column), type);
	}

	/** Like getValueAt, but null when the model has no such column. */
	public static <T> T getValueAtQuietly(ViewModel model, int row, String column, Class<T> type) {
		int index = model.findColumn(column);
		return index < 0 ? null : getValueAt(model, row, index, type);
	}

	public static <T> Optional<T> getOptionalValueAt(ViewModel model, int row, String column, Class<T> type) {
		return Optional.ofNullable(getValueAt(model, row, column, type));
	}

	public static void setValueAt(ViewModel model, Object value, int row, String column) {
		model.setValueAt(value, row, findColumn(model, column));
	}

	/** Whether the column's name is one of the names (case-insensitive). */
	public static boolean isColumnIndexAnyOf(ViewModel model, int column, String... names) {
		return column >= 0 && column < model.getColumnCount() && Arrays.stream(names).anyMatch(model.getColumnName(column)::equalsIgnoreCase);
	}

	/** The first row whose column holds the value as text, -1 when there is none. */
	public static int findRowByStringValue(ViewModel model, String column, String value) {
		return findRowByStringValue(model, findColumn(model, column), value);
	}

	public static int findRowByStringValue(ViewModel model, int column, String value) {
		for (int row = 0; row < model.getRowCount(); row++) {
			if (Objects.equals(getValueAt(model, row, column, String.class), value)) {
				return row;
			}
		}
		return -1;
	}

	/** The master rows a detail follows (as rows of the master's base model); empty for no detail. */
	public static int[] retrieveMasterSelection(ViewModel model) {
		ViewSatellite satellite = model.getSatellite();
		return satellite == null ? new int[0] : satellite.getBaseRowIndizes();
	}

	public static void sort(ViewModel model, String column, boolean ascending) {
		model.sort(findColumn(model, column), ascending);
	}

}
