package xcnf.basicPackage;

import javax.swing.table.TableModel;

/**
 * A table of named columns; every view model is one.
 */
public interface IDataModel extends TableModel {

	/** The index of the column of that name (case-insensitive), -1 when there is none. */
	int findColumn(String columnName);

}
