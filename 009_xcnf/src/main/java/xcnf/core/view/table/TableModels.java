package xcnf.core.view.table;

import xcnf.basicPackage.IDataModel;

/**
 * Helpers reading table models by column name.
 */
public final class TableModels {

	private TableModels() {
	}

	/** The value of the named column; throws IllegalArgumentException when there is no such column. */
	public static Object getValueAt(IDataModel model, int row, String column) {
		int index = model.findColumn(column);
		if (index < 0) {
			throw new IllegalArgumentException("no column " + column);
		}
		return model.getValueAt(row, index);
	}

}
