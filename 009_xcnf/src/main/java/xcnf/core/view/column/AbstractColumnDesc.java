package xcnf.core.view.column;

import java.io.Serializable;

import xcnf.core.view.column.checker.LegacyValueChecker;

/**
 * A column of a view as its XCNF_COLUMN row describes it. The subclass (named by DATA_TYPE) gives
 * the class of the column's values.
 */
public abstract class AbstractColumnDesc implements EditDesc, Serializable {

	private static final long serialVersionUID = 1L;

	/** The column's label (COLUMN_LABEL), the column name when there is none. */
	public String columnLabel;

	private String columnName;
	private String toolTip;
	private String tableSyn;
	private String dbColumn;
	private int rsIndex;
	private String typeParams;
	private int sqlType;
	private boolean notNull;
	private String editorType;
	private String editorParams;
	private transient LegacyValueChecker valueChecker;

	/** The class of the column's values. */
	public abstract Class<?> getColumnClass();

	/** The value as an instance of the column's class (e.g. a BigDecimal as Integer). */
	public Object transform(Object value) {
		return ColumnDescs.convert(value, getColumnClass());
	}

	public String getColumnName() {
		return columnName;
	}

	public String getColumnLabel() {
		return columnLabel;
	}

	public String getToolTip() {
		return toolTip;
	}

	/** Alias of the query's table the column comes from, null for a computed column. */
	public String getTableSyn() {
		return tableSyn;
	}

	/** The database column written for this column, null for a computed column. */
	public String getDbColumn() {
		return dbColumn;
	}

	/** The 1-based position of the column in the view query's result, 0 when it has none. */
	public int getRsIndex() {
		return rsIndex;
	}

	public String getTypeParams() {
		return typeParams;
	}

	/** The java.sql.Types type of the database column (0 when unknown). */
	public int getSqlType() {
		return sqlType;
	}

	public boolean isNotNull() {
		return notNull;
	}

	public String getEditorType() {
		return editorType;
	}

	public String getEditorParams() {
		return editorParams;
	}

	/** The keylist whose keys the column holds, null for a plain column. */
	public String getKeylistName() {
		return null;
	}

	/** Checks values set into the column, null when there is no check. */
	public LegacyValueChecker getValueChecker() {
		return valueChecker;
	}

	void init(String name, String label, String tip, String table, String column, int index, String params, int type, boolean required,
			String editor, String editorArgs, LegacyValueChecker checker) {
		columnName = name;
		columnLabel = label != null ? label : name;
		toolTip = tip;
		tableSyn = table;
		dbColumn = column;
		rsIndex = index;
		typeParams = params;
		sqlType = type;
		notNull = required;
		editorType = editor;
		editorParams = editorArgs;
		valueChecker = checker;
	}

}
