package xcnf.core.view.column;

import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.LovEditor;

/**
 * A text column filled from a list of values (DATA_TYPE "LovText").
 */
public class ColumnDescLovText extends ColumnDescString {

	private static final long serialVersionUID = 1L;

	@Override
	protected Class<?> defaultEditorType() {
		return LovEditor.class;
	}

	/** The LOV editor of the column (EDITOR_TYPE when it names one, else the plain LOV editor). */
	public LovEditor<?> getLovEditor() {
		Editor<?> editor = getEditor();
		if (editor instanceof LovEditor) {
			return (LovEditor<?>) editor;
		}
		LovEditor<LovField> lovEditor = new LovEditor<>();
		lovEditor.setUp(this, getEditorParams());
		return lovEditor;
	}

}
