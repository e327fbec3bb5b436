package xcnf.core.view.column;

import java.io.Serializable;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import xcnf.core.configurable.ConfigTypeImporter;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.column.checker.LegacyValueChecker;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.renderer.CellRenderer;
import xcnf.core.view.column.renderer.XcnfRenderer;

/**
 * A column of a view as its XCNF_COLUMN row describes it. The subclass (named by DATA_TYPE) gives
 * the class of the column's values.
 */
public abstract class AbstractColumnDesc implements EditDesc, Serializable {

	private static final long serialVersionUID = 1L;

	/** The column's label (COLUMN_LABEL), the column name when there is none. */
	public String columnLabel;

	private String columnName;
	private String dbColumn;
	private int rsIndex;
	private String typeParams;
	private int sqlType;
	private boolean notNull;
	private String editorType;
	private String editorParams;
	private transient LegacyValueChecker valueChecker;
	private boolean hidden;
	private boolean hiddenKey;
	private boolean readOnly;
	private transient Editor<?> editor;
	private transient CellRenderer renderer;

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

	/** Whether the column is not shown to the user (XCNF_COLUMN_CAP.VIEWABLE of the user's profile). */
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/** Whether the user may not edit the column (XCNF_COLUMN_CAP.EDITABLE of the user's profile). */
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/** Whether the column is a key of the view's rows that is not shown to the user. */
	public boolean isHiddenKey() {
		return hiddenKey;
	}

	public void setHiddenKey(boolean hiddenKey) {
		this.hiddenKey = hiddenKey;
	}

	/** The renderer of the column's cells. */
	public CellRenderer getRenderer() {
		if (renderer == null) {
			renderer = new XcnfRenderer();
		}
		return renderer;
	}

	@Override
	public Editor<?> getEditor() {
		if (editor == null) {
			editor = newEditor();
		}
		return editor;
	}

	@Override
	public Editor<?> getSelectEditor() {
		return newEditor();
	}

	/** The editor class when EDITOR_TYPE names none: the keylist editor for keylist columns. */
	protected Class<?> defaultEditorType() {
		return getKeylistName() != null ? KeylistEditor.class : Editor.class;
	}

	/** A new editor of EDITOR_TYPE (class name) set up with the column and EDITOR_PARAMS. */
	protected Editor<?> newEditor() {
		ConfigTypeImporter importer = new ConfigTypeImporter();
		try {
			Class<?> type = editorType == null || editorType.isBlank() ? defaultEditorType() : importer.loadClass(editorType.trim());
			Editor<?> created = (Editor<?>) importer.newInstance(type, null, null);
			created.setUp(this, editorParams);
			return created;
		} catch (ClassNotFoundException | ConfigurationException | ClassCastException failure) {
			throw new IllegalStateException("column " + columnName + ": can't make editor " + editorType, failure);
		}
	}

	void init(String name, String label, String column, int index, String params, int type, boolean required,
			String editor, String editorArgs, LegacyValueChecker checker) {
		columnName = name;
		columnLabel = label != null ? label : name;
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
