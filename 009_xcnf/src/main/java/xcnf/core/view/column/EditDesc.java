package xcnf.core.view.column;

import xcnf.core.view.column.editor.Editor;

/**
 * A column description that gives the editors of its column (select and edit editor); every
 * column description is one.
 */
public interface EditDesc {

	/** The editor of the column's values in a select (search) field. */
	Editor<?> getSelectEditor();

	/** The editor of the column's cells. */
	Editor<?> getEditor();

}
