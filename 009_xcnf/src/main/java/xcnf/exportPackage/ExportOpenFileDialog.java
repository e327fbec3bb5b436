package xcnf.exportPackage;

import java.awt.KeyboardFocusManager;

import xcnf.core.context.ViewContext;

/**
 * The file chooser for a file to import (an earlier export).
 */
public class ExportOpenFileDialog extends ExportFileDialog {

	private static final long serialVersionUID = 1L;

	public ExportOpenFileDialog(ViewContext viewContext) {
		super(viewContext);
		setDialogType(OPEN_DIALOG);
	}

	/** Asks for the file to read; null when the user cancels. */
	public String getImportFilePath() {
		if (showOpenDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) != APPROVE_OPTION) {
			return null;
		}
		remember(getSelectedFile());
		return getSelectedFile().getPath();
	}

}
