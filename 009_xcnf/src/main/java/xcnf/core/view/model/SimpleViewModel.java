/*
 * Keeps a view's rows as a Swing table model, loads them by wrapping the view's query in an outer
 * select, and writes edits back through the write tables read from VIEW_KEYS. setViewDesc must
 * come first: it sets the columns, maps VIEW_KEYS onto them and empties the rows. setWhere,
 * setAndWhere and setSatellite shape the condition that refresh loads with. Edits, inserts and
 * deletes mark each row as NEW or CHANGED, or move it to the deleted list. save stores all of
 * these in one transaction and then confirm marks every row as STORED. A detail model also limits
 * its rows to those that match the master rows its satellite follows.
 */
package xcnf.core.view.model;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.stream.IntStream;

import javax.swing.table.AbstractTableModel;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import xcnf.basicPackage.UserErrorException;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.checker.LegacyValueChecker;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;
import xcnf.core.view.validator.AbstractValidator;

/**
 * The model of a view's rows (see {@link ViewModel}). It writes through the keys compiled into
 * XCNF_VIEW.VIEW_KEYS: the id keys identify a row, and each write table is written with its
 * write keys and writable columns. Subclasses named in XCNF_VIEW.MODEL_TYPE override
 * {@link #getValueAt}/{@link #setValueAt}, {@link #configure()}, {@link #refreshHook} and the
 * colours.
 */
public class SimpleViewModel extends AbstractTableModel implements ViewModel, AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	private static final long serialVersionUID = 1L;

	/**
	 * STORED means the row matches its stored snapshot, NEW means it was inserted here and not yet
	 * saved, and CHANGED means a loaded row was edited since it was loaded.
	 */
	private enum State {
		STORED, NEW, CHANGED
	}

	/**
	 * values is the live array that edits change, and the constructor keeps the given array
	 * itself. stored is the snapshot that supplies the old key values for updates and deletes and
	 * is used to find which columns changed.
	 */
	private static final class Row implements Serializable {

		private static final long serialVersionUID = 1L;

		final Object[] values;
		Object[] stored;
		State state;

		Row(Object[] values, State state) {
			this.values = values;
			this.stored = values.clone();
			this.state = state;
		}

	}

	/** A table written for the view: its write keys and writable columns as model columns. */
	private static final class WriteTable implements Serializable {

		private static final long serialVersionUID = 1L;

		final String name;
		/**
		 * Both arrays hold model column indexes, mapped from the result indexes in VIEW_KEYS by
		 * columnsOfIndexes.
		 */
		final int[] keys;
		final int[] columns;

		WriteTable(String name, int[] keys, int[] columns) {
			this.name = name;
			this.keys = keys;
			this.columns = columns;
		}

	}

	/**
	 * These transient fields are not serialized with the model.
	 */
	private transient ViewContext viewContext;
	private ViewDesc viewDesc;
	/**
	 * The array index is the model column index that every row array and every key array uses.
	 */
	private AbstractColumnDesc[] columnDescs = new AbstractColumnDesc[0];
	/**
	 * The model columns that identify a row; refreshRow falls back to the first write table's keys
	 * when this is empty.
	 */
	private int[] idKeys = new int[0];
	private List<WriteTable> writeTables = List.of();
	private final List<Row> rows = new ArrayList<>();
	/**
	 * Only loaded rows come here; store deletes them by their stored values, and confirm or
	 * refresh empties the list.
	 */
	private final List<Row> deletedRows = new ArrayList<>();
	private String where;
	private List<Object> whereParams = List.of();
	private String andWhere;
	/**
	 * Indexes into rows; deleteRow, sort and refresh reset it, because these change or drop the
	 * indexes.
	 */
	private int[] selection = new int[0];
	private transient ViewSatellite satellite;
	private transient AbstractValidator validator;
	private transient UpdaterAdapter updater;
	private transient ViewPanel viewPanel;

	public SimpleViewModel() {
	}

	public SimpleViewModel(ViewContext viewContext) {
		this.viewContext = viewContext;
	}

	public void setViewContext(ViewContext viewContext) {
		this.viewContext = viewContext;
	}

	@Override
	public ViewContext getViewContext() {
		return viewContext;
	}

	/** Takes the view's columns and keys; the generator calls it before the first load. */
	public void setViewDesc(ViewDesc viewDesc) {
		this.viewDesc = viewDesc;
		// columnDescs must be set before parseViewKeys, which looks up columns by their RS_INDEX.
		columnDescs = viewDesc.getColumnDescs();
		parseViewKeys(viewDesc.getViewKeys());
		// Old rows are dropped because their arrays may not fit the new column count.
		rows.clear();
		deletedRows.clear();
		fireTableStructureChanged();
	}

	@Override
	public ViewDesc getViewDesc() {
		return viewDesc;
	}

	/** The condition on the view's column names the rows are loaded with (its ? take the params), null for all rows. */
	public void setWhere(String where, Object... params) {
		this.where = where;
		whereParams = Arrays.asList(params);
	}

	/** A condition the rows always meet besides {@link #setWhere}, null for none. */
	public void setAndWhere(String andWhere) {
		this.andWhere = andWhere;
	}

	/** Makes this model a detail of the satellite's master. */
	public void setSatellite(ViewSatellite satellite) {
		this.satellite = satellite;
	}

	public void setValidator(AbstractValidator validator) {
		this.validator = validator;
	}

	public void setUpdater(UpdaterAdapter updater) {
		this.updater = updater;
	}

	/** The view's updater, null when it has none. */
	public UpdaterAdapter getUpdater() {
		return updater;
	}

	@Override
	public ViewPanel getViewPanel() {
		return viewPanel;
	}

	public void setViewPanel(ViewPanel viewPanel) {
		this.viewPanel = viewPanel;
	}

	/** Hook: takes the parameters of XCNF_VIEW.MODEL_PARAMS; called before {@link #configure()}. */
	public void parseParams(String params) {
	}

	/** Hook: called once the columns are known, before the first load. */
	public void configure() {
	}

	/** Hook: called after the rows were loaded again, with their indexes. */
	protected void refreshHook(int... refreshedRows) {
	}

	/**
	 * Reads "n ids, table count, then per table: alias schema table, n keys, n columns"; for
	 * example "1 3 1 A - EMP 1 3 2 4 5" gives the id key at RS_INDEX 3, and table EMP (schema "-"
	 * means no schema) with key RS_INDEX 3 and columns RS_INDEX 4 and 5.
	 */
	private void parseViewKeys(String viewKeys) {
		// Resetting first means a blank VIEW_KEYS leaves no keys from an earlier description.
		idKeys = new int[0];
		writeTables = List.of();
		if (viewKeys == null || viewKeys.isBlank()) {
			return;
		}
		try {
			String[] tokens = viewKeys.trim().split("\\s+");
			// A one-element array serves as a cursor that columnsOfIndexes moves forward.
			int[] next = { 0 };
			idKeys = columnsOfIndexes(tokens, next);
			int tables = Integer.parseInt(tokens[next[0]++]);
			List<WriteTable> parsed = new ArrayList<>();
			for (int i = 0; i < tables; i++) {
				next[0]++; // the table's alias
				String schema = tokens[next[0]++];
				String table = tokens[next[0]++];
				parsed.add(new WriteTable("-".equals(schema) ? table : schema + "." + table, columnsOfIndexes(tokens, next), columnsOfIndexes(tokens, next)));
			}
			writeTables = List.copyOf(parsed);
		} catch (RuntimeException failure) {
			throw new IllegalStateException("view " + viewDesc.getViewName() + ": can't read VIEW_KEYS '" + viewKeys + "'", failure);
		}
	}

	/** Reads " n i1 ... in" (result indexes) at next and returns the model columns of the indexes. */
	private int[] columnsOfIndexes(String[] tokens, int[] next) {
		int[] columns = new int[Integer.parseInt(tokens[next[0]++])];
		for (int i = 0; i < columns.length; i++) {
			int rsIndex = Integer.parseInt(tokens[next[0]++]);
			// The first column whose RS_INDEX matches is taken.
			columns[i] = IntStream.range(0, columnDescs.length).filter(column -> columnDescs[column].getRsIndex() == rsIndex).findFirst()
					.orElseThrow(() -> new IllegalArgumentException("no column with RS_INDEX " + rsIndex));
		}
		return columns;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columnDescs.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnDescs[column].getColumnName();
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return columnDescs[column].getColumnClass();
	}

	@Override
	public int findColumn(String columnName) {
		// Names are compared ignoring case; the first match wins and -1 means no match.
		for (int column = 0; column < columnDescs.length; column++) {
			if (columnDescs[column].getColumnName().equalsIgnoreCase(columnName)) {
				return column;
			}
		}
		return -1;
	}

	@Override
	public AbstractColumnDesc getColumnDesc(int column) {
		return columnDescs[column];
	}

	@Override
	public AbstractColumnDesc[] getAllColumnDescs() {
		return columnDescs.clone();
	}

	@Override
	public int[] getKeyIndizes() {
		return idKeys.clone();
	}

	@Override
	public String getCurrentTitle() {
		return viewDesc.getViewTitle() != null ? viewDesc.getViewTitle() : viewDesc.getViewName();
	}

	@Override
	public ViewModel getBaseModel() {
		return this;
	}

	@Override
	public int getBaseRow(int row) {
		return row;
	}

	@Override
	public ViewModel getMasterModel() {
		// This is the master's base model, so it is null for a model that is no detail.
		return satellite == null ? null : satellite.getMasterBaseModel();
	}

	@Override
	public ViewSatellite getSatellite() {
		return satellite;
	}

	/**
	 * Only for a detail: it takes the master model's selection, which the satellite turns into
	 * base rows. The rows are not reloaded until refresh.
	 */
	@Override
	public void setMasterRows() {
		setMasterRows(satellite.getMasterModel().getSelection());
	}

	@Override
	public void setMasterRows(int[] masterRows) {
		satellite.setMasterRows(masterRows);
	}

	@Override
	public void setMasterRow(int masterRow) {
		setMasterRows(new int[] { masterRow });
	}

	@Override
	public int[] getSelection() {
		return selection.clone();
	}

	@Override
	public void setSelection(int... rows) {
		selection = rows.clone();
	}

	@Override
	public Object getValueAt(int row, int column) {
		return getValue(row, column);
	}

	/** The stored value, bypassing overrides of getValueAt. */
	public Object getValue(int row, int column) {
		return rows.get(row).values[column];
	}

	/**
	 * Sets the value as the column's class, after the column's value checker (whose refusal comes
	 * as IllegalArgumentException with its message).
	 */
	@Override
	public void setValueAt(Object value, int row, int column) {
		// A checker may replace the value; its checked exceptions become IllegalArgumentException
		// and runtime ones pass unchanged. The result is then transformed to the column's class.
		Object checked = value;
		LegacyValueChecker checker = columnDescs[column].getValueChecker();
		if (checker != null) {
			try {
				checked = checker.checkValue(viewContext, value, this, row, column);
			} catch (RuntimeException refused) {
				throw refused;
			} catch (Exception refused) {
				throw new IllegalArgumentException(refused.getMessage(), refused);
			}
		}
		setValue(columnDescs[column].transform(checked), row, column);
	}

	/**
	 * Unlike setValueAt, this runs no checker and no transform.
	 */
	@Override
	public void setValue(Object value, int row, int column) {
		Row changed = rows.get(row);
		changed.values[column] = value;
		// A NEW row stays NEW, so that save inserts it instead of updating it.
		if (changed.state == State.STORED) {
			changed.state = State.CHANGED;
		}
		fireTableCellUpdated(row, column);
	}

	/** Writable columns, and the write keys of new rows, are editable, unless the user may not edit the column. */
	@Override
	public boolean isCellEditable(int row, int column) {
		if (columnDescs[column].isReadOnly()) {
			return false;
		}
		for (WriteTable table : writeTables) {
			if (contains(table.columns, column) || rows.get(row).state == State.NEW && contains(table.keys, column)) {
				return true;
			}
		}
		return false;
	}

	/** The edit colour of the settings for editable cells. */
	@Override
	public Color getTableColor(int row, int column) {
		return isCellEditable(row, column) ? XCNFSettings.getEditColor() : null;
	}

	/** Whether the cell must have a value to be saved (XCNF_COLUMN.NOT_NULL). */
	public boolean isNotNull(int row, int column) {
		return columnDescs[column].isNotNull();
	}

	@Override
	public boolean isModified() {
		return !deletedRows.isEmpty() || rows.stream().anyMatch(row -> row.state != State.STORED);
	}

	@Override
	public boolean isModified(int row) {
		return rows.get(row).state != State.STORED;
	}

	@Override
	public int insertRow() {
		// Index 0 means that a detail's new row takes its link values from the first followed
		// master row.
		return insert(0);
	}

	/**
	 * Appends a new row; a detail's gets the link columns' values of the master row it follows at
	 * linkRowIndex (when there is one). Returns the new row's index.
	 */
	protected int insert(int linkRowIndex) {
		// Cells that the link does not set start as null.
		Object[] values = new Object[columnDescs.length];
		if (satellite != null) {
			int[] masterRows = satellite.getBaseRowIndizes();
			// When the detail follows no master rows, or the index is out of range, no link values
			// are filled in.
			if (linkRowIndex >= 0 && linkRowIndex < masterRows.length) {
				LinkDesc link = satellite.getLinkDesc();
				ViewModel master = satellite.getMasterBaseModel();
				String[] masterColumns = link.getMasterColumns();
				String[] detailColumns = link.getDetailColumns();
				for (int i = 0; i < detailColumns.length; i++) {
					int column = ViewModels.findColumn(this, detailColumns[i]);
					values[column] = columnDescs[column].transform(ViewModels.getValueAt(master, masterRows[linkRowIndex], masterColumns[i]));
				}
			}
		}
		Row row = new Row(values, State.NEW);
		rows.add(row);
		// The row is appended, so its index is the last one.
		int index = rows.size() - 1;
		fireTableRowsInserted(index, index);
		return index;
	}

	@Override
	public void deleteRow(int row) {
		Row deleted = rows.remove(row);
		// A NEW row was never stored, so it is simply dropped; a loaded row must be deleted by
		// store.
		if (deleted.state != State.NEW) {
			deletedRows.add(deleted);
		}
		selection = new int[0];
		fireTableRowsDeleted(row, row);
	}

	/** Takes the current rows as stored: no row counts as inserted, changed or deleted. */
	public void confirm() {
		// Called after a successful save, so the next change compares against the values just
		// written.
		for (Row row : rows) {
			row.stored = row.values.clone();
			row.state = State.STORED;
		}
		deletedRows.clear();
	}

	@Override
	public void sort(int column, boolean ascending) {
		// Values of the same Comparable class use compareTo, and other values compare by toString,
		// so Integer 2 against String "10" compares "2" with "10" and sorts after it.
		Comparator<Object> order = (left, right) -> compare(left, right);
		// nullsLast wraps the reversed comparator too, so nulls come last in both directions. Row
		// states and the deleted rows are unaffected.
		rows.sort(Comparator.comparing((Row row) -> row.values[column], Comparator.nullsLast(ascending ? order : order.reversed())));
		selection = new int[0];
		fireTableDataChanged();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compare(Object left, Object right) {
		return left instanceof Comparable && left.getClass().isInstance(right) ? ((Comparable) left).compareTo(right)
				: left.toString().compareTo(right.toString());
	}

	@Override
	public void refresh(String where) throws IOException {
		// The new condition is kept only once the rows have loaded.
		String newWhere = this.where;
		List<Object> newWhereParams = whereParams;
		// A null argument keeps the current condition and its parameters. A blank one clears the
		// condition, and any other text replaces it and drops the old parameters.
		if (where != null) {
			newWhere = where.isBlank() ? null : where;
			newWhereParams = List.of();
		}
		// Parameters are collected in the order of the condition's parts: the where's first, then
		// the link values.
		List<Object> params = new ArrayList<>();
		StringJoiner conditions = new StringJoiner(" and ");
		if (newWhere != null) {
			conditions.add("(" + newWhere + ")");
			params.addAll(newWhereParams);
		}
		if (andWhere != null) {
			conditions.add("(" + andWhere + ")");
		}
		if (satellite != null) {
			conditions.add(linkCondition(params));
		}
		// select runs before any state changes, so a failing query leaves the old rows and
		// condition in place.
		List<Object[]> loaded = select(conditions.toString(), params);
		this.where = newWhere;
		whereParams = newWhereParams;
		// Unsaved edits and deletes are discarded with the old rows.
		rows.clear();
		deletedRows.clear();
		loaded.forEach(values -> rows.add(new Row(values, State.STORED)));
		selection = new int[0];
		fireTableDataChanged();
		refreshHook(IntStream.range(0, rows.size()).toArray());
	}

	/** "((D1=? and D2=?) or ...)" over the followed master rows, binding the master values. */
	private String linkCondition(List<Object> params) {
		int[] masterRows = satellite.getBaseRowIndizes();
		if (masterRows.length == 0) {
			// With no followed master rows, "1=0" makes the detail load nothing.
			return "1=0";
		}
		LinkDesc link = satellite.getLinkDesc();
		ViewModel master = satellite.getMasterBaseModel();
		String[] masterColumns = link.getMasterColumns();
		String[] detailColumns = link.getDetailColumns();
		StringJoiner anyRow = new StringJoiner(" or ", "(", ")");
		for (int masterRow : masterRows) {
			StringJoiner columns = new StringJoiner(" and ", "(", ")");
			for (int i = 0; i < detailColumns.length; i++) {
				int column = ViewModels.findColumn(this, detailColumns[i]);
				columns.add(columnDescs[column].getColumnName() + "=?");
				// Master values are converted as they would be bound for the detail column's SQL
				// type.
				params.add(toJdbc(ViewModels.getValueAt(master, masterRow, masterColumns[i]), columnDescs[column].getSqlType()));
			}
			anyRow.add(columns.toString());
		}
		return anyRow.toString();
	}

	/** The query's rows meeting the condition (over the view's column names), in the view's order. */
	private List<Object[]> select(String condition, List<Object> params) throws IOException {
		// The query becomes a subquery named q, so conditions and VIEW_ORDER can use the view's
		// column names, as in "select * from (<query>) q where (A=?) order by X".
		String sql = "select * from (\n" + viewDesc.getQuery() + "\n) q" + (condition.isEmpty() ? "" : " where " + condition)
				+ (viewDesc.getViewOrder() == null ? "" : " order by " + viewDesc.getViewOrder());
		try {
			return new JdbcTemplate(viewContext.getDataSource()).query(sql, this::valuesOf, params.toArray());
		} catch (DataAccessException failure) {
			throw new IOException("can't load view " + viewDesc.getViewName() + ": " + failure.getMostSpecificCause().getMessage(), failure);
		}
	}

	private List<Object[]> valuesOf(ResultSet resultSet) throws SQLException {
		ResultSetMetaData metaData = resultSet.getMetaData();
		Map<String, Integer> indexes = new HashMap<>();
		// Labels are upper-cased, and a repeated label keeps its first index.
		for (int index = 1; index <= metaData.getColumnCount(); index++) {
			indexes.putIfAbsent(metaData.getColumnLabel(index).toUpperCase(Locale.ROOT), index);
		}
		List<Object[]> loaded = new ArrayList<>();
		while (resultSet.next()) {
			Object[] values = new Object[columnDescs.length];
			for (int column = 0; column < columnDescs.length; column++) {
				// a column of the model that the query lacks (computed by the model) stays null
				Integer index = indexes.get(columnDescs[column].getColumnName().toUpperCase(Locale.ROOT));
				if (index != null) {
					// String columns are read with getString; the other columns take the driver's
					// object and then go through transform.
					Object value = columnDescs[column].getColumnClass() == String.class ? resultSet.getString(index) : resultSet.getObject(index);
					values[column] = columnDescs[column].transform(value);
				}
			}
			loaded.add(values);
		}
		return loaded;
	}

	@Override
	public void refreshRow(int row) {
		// The id keys come first, then the first write table's keys.
		int[] keys = idKeys.length > 0 || writeTables.isEmpty() ? idKeys : writeTables.get(0).keys;
		if (keys.length == 0) {
			throw new IllegalStateException("view " + viewDesc.getViewName() + " has no keys to load a row by");
		}
		Row refreshed = rows.get(row);
		List<Object> params = new ArrayList<>();
		StringJoiner condition = new StringJoiner(" and ");
		// The row is looked up by the current key values, not the stored ones, and only by these
		// keys: the where, andWhere and link conditions are not applied.
		for (int key : keys) {
			condition.add(columnDescs[key].getColumnName() + "=?");
			params.add(toJdbc(refreshed.values[key], columnDescs[key].getSqlType()));
		}
		List<Object[]> loaded;
		try {
			loaded = select(condition.toString(), params);
		} catch (IOException failure) {
			// The failure is wrapped because this override declares no checked exceptions.
			throw new UncheckedIOException(failure);
		}
		// Only an exact single match replaces the row, in place; with none or several matches the
		// row stays as it was.
		if (loaded.size() == 1) {
			System.arraycopy(loaded.get(0), 0, refreshed.values, 0, refreshed.values.length);
			refreshed.stored = refreshed.values.clone();
			refreshed.state = State.STORED;
			fireTableRowsUpdated(row, row);
			refreshHook(row);
		}
	}

	@Override
	public void save(boolean check) throws IOException, UserErrorException, UpdaterException {
		if (!isModified()) {
			return;
		}
		// With check false, the required values, the validator and both updater calls are all
		// skipped.
		if (check) {
			checkRequiredValues();
			// Any non-zero result of the validator stops the save before anything is written.
			if (validator != null && validator.validate(this) != 0) {
				throw new UserErrorException(validator.getMessage());
			}
		}
		UpdaterException[] kept = { null };
		try {
			ViewContexts.applyInTransaction(viewContext, dataSource -> {
				if (check && updater != null) {
					updater.updateBeforeStore(this);
				}
				store();
				if (check && updater != null) {
					try {
						updater.updateAfterStore(this);
					} catch (UpdaterException failure) {
						// A rollback failure leaves the transaction callback. Any other updater
						// failure is kept and only thrown after confirm, so the stored changes
						// still count as saved.
						if (failure.isRollback()) {
							throw failure;
						}
						kept[0] = failure;
					}
				}
				return null;
			});
		} catch (IOException | UserErrorException | UpdaterException | RuntimeException failure) {
			throw failure;
		} catch (Exception failure) {
			// Other checked exceptions from the transaction become IOException naming the view.
			throw new IOException("can't save view " + viewDesc.getViewName() + ": " + failure.getMessage(), failure);
		}
		// confirm is reached only when the transaction returned normally.
		confirm();
		if (!rows.isEmpty()) {
			// the values stay as they are: an update keeps the table's selection
			fireTableRowsUpdated(0, rows.size() - 1);
		}
		if (kept[0] != null) {
			throw kept[0];
		}
	}

	/**
	 * Only NEW and CHANGED rows are checked. getValueAt is used so that a subclass's computed
	 * values count, and the first missing value throws with its 1-based row number.
	 */
	private void checkRequiredValues() throws UserErrorException {
		for (int row = 0; row < rows.size(); row++) {
			if (isModified(row)) {
				for (int column = 0; column < columnDescs.length; column++) {
					if (getValueAt(row, column) == null && isNotNull(row, column)) {
						throw new UserErrorException("Zeile " + (row + 1) + ": " + columnDescs[column].getColumnLabel() + " fehlt.");
					}
				}
			}
		}
	}

	private void store() throws SQLException {
		if (writeTables.isEmpty()) {
			throw new SQLException("view " + viewDesc.getViewName() + " has no write tables (VIEW_KEYS)");
		}
		// Deletes go through the write tables in reverse order, each keyed by the row's stored key
		// values.
		for (Row row : deletedRows) {
			for (int i = writeTables.size() - 1; i >= 0; i--) {
				WriteTable table = writeTables.get(i);
				Table target = Table.of(table.name);
				List<Object> params = new ArrayList<>();
				SqlExecutor.executeCmd(viewContext, Queries.deleteQueryOf(target, columns(target, table.keys, row.stored, false, params)), params.toArray());
			}
		}
		// Inserts and updates go through the write tables in forward order.
		for (Row row : rows) {
			for (WriteTable table : writeTables) {
				Table target = Table.of(table.name);
				List<Object> params = new ArrayList<>();
				int[] written = IntStream.concat(Arrays.stream(table.keys), Arrays.stream(table.columns)).toArray();
				// An insert writes the keys and columns of the current values.
				if (row.state == State.NEW) {
					SqlExecutor.executeCmd(viewContext, Queries.insertQueryOf(target, columns(target, written, row.values, false, params)), params.toArray());
				} else if (row.state == State.CHANGED) {
					// With keys {0}, columns {1,2}, stored [5,"a","b"] and values [5,"a","c"],
					// only column 2 changed, so the update sets it to "c" where key 0 is 5, with
					// params ["c", 5]. A table with no changed column gets no statement.
					int[] changed = Arrays.stream(written).filter(column -> !Objects.equals(row.values[column], row.stored[column])).toArray();
					if (changed.length > 0) {
						List<Column> set = new ArrayList<>(Arrays.asList(columns(target, changed, row.values, false, params)));
						// The key columns come after the set columns and take the stored values,
						// in the same order as their parameters.
						set.addAll(Arrays.asList(columns(target, table.keys, row.stored, true, params)));
						SqlExecutor.executeCmd(viewContext, Queries.updateQueryOf(target, set.toArray(new Column[0])), params.toArray());
					}
				}
			}
		}
	}

	/** The database columns of the model columns, adding their values to params. */
	private Column[] columns(Table target, int[] modelColumns, Object[] values, boolean key, List<Object> params) {
		Column[] columns = new Column[modelColumns.length];
		for (int i = 0; i < modelColumns.length; i++) {
			AbstractColumnDesc columnDesc = columnDescs[modelColumns[i]];
			// DB_COLUMN names the table column when it is set; otherwise the view column's name is
			// used.
			String name = columnDesc.getDbColumn() != null ? columnDesc.getDbColumn() : columnDesc.getColumnName();
			columns[i] = Column.of(target, name, null, key);
			params.add(toJdbc(values[modelColumns[i]], columnDesc.getSqlType()));
		}
		return columns;
	}

	/** A value as it is bound: a Boolean into a column that is no boolean column as a legacy flag. */
	private static Object toJdbc(Object value, int sqlType) {
		// A Boolean bound into a BOOLEAN or BIT column is left as it is.
		if (value instanceof Boolean && sqlType != Types.BOOLEAN && sqlType != Types.BIT) {
			return SqlTools.toUniversalBooleanValue((Boolean) value);
		}
		// Other java.util.Date values become a Timestamp with the same milliseconds.
		if (value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp) && !(value instanceof java.sql.Time)) {
			return new Timestamp(((java.util.Date) value).getTime());
		}
		return value;
	}

	private static boolean contains(int[] columns, int column) {
		return Arrays.stream(columns).anyMatch(candidate -> candidate == column);
	}

}
