package xcnf.core.view.model;

import java.awt.Color;
import java.io.IOException;

import xcnf.basicPackage.IDataModel;
import xcnf.basicPackage.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.updater.UpdaterException;

/**
 * The rows of a view as a table model: loaded by the view's query, changed in memory and written
 * to the view's tables by {@link #save}. A detail model follows rows of its master model through
 * a link. Column names are the view's column names; values are of their column's class.
 */
public interface ViewModel extends IDataModel {

	ViewContext getViewContext();

	ViewDesc getViewDesc();

	/** The panel showing the model, null while it is shown by none. */
	ViewPanel getViewPanel();

	AbstractColumnDesc getColumnDesc(int column);

	/** The column descriptions in column order. */
	AbstractColumnDesc[] getAllColumnDescs();

	/** The columns identifying a row. */
	int[] getKeyIndizes();

	String getCurrentTitle();

	/** The model holding the rows (this one unless this one filters another). */
	ViewModel getBaseModel();

	/** The row of {@link #getBaseModel()} that is this model's row. */
	int getBaseRow(int row);

	/** The base model of the master this detail follows, null for a model that is no detail. */
	ViewModel getMasterModel();

	/** The tie to the master, null for a model that is no detail. */
	ViewSatellite getSatellite();

	/** Follows the rows selected in the master model (see {@link #setSelection}). */
	void setMasterRows();

	/** Follows these rows of the master model. */
	void setMasterRows(int[] masterRows);

	void setMasterRow(int masterRow);

	/** The selected rows, as the view panel sets them; a detail's {@link #setMasterRows()} reads them. */
	int[] getSelection();

	void setSelection(int... rows);

	/**
	 * Loads the rows again: those of the query meeting the given condition over the view's column
	 * names (null keeps the last one) and the model's fixed condition; a detail only those of the
	 * master rows it follows. Unsaved changes are dropped.
	 */
	void refresh(String where) throws IOException;

	/** Loads this row again by its key values. */
	void refreshRow(int row);

	/** Appends a new row (a detail's gets the link values of the first master row) and returns its index. */
	int insertRow();

	void deleteRow(int row);

	/**
	 * Writes the inserted, changed and deleted rows to the view's write tables through their keys,
	 * in one transaction. With check, required columns and the view's validator are checked first
	 * and its updater runs before and after the write.
	 */
	void save(boolean check) throws IOException, UserErrorException, UpdaterException;

	/** True when rows were inserted, changed or deleted since the last load or save. */
	boolean isModified();

	boolean isModified(int row);

	/** Sets the value without the checks and hooks of setValueAt (but marks the row changed). */
	void setValue(Object value, int row, int column);

	/** The background colour of the cell, null for the default. */
	Color getTableColor(int row, int column);

	/** Orders the rows by the column, null values last. */
	void sort(int column, boolean ascending);

}
