package xcnf.exportPackage;

import java.nio.file.Path;

import xcnf.core.context.ViewContext;

/**
 * The file chooser for the file (or directory) an export writes.
 */
public class ExportSaveFileDialog extends ExportFileDialog {

	private static final long serialVersionUID = 1L;

	public ExportSaveFileDialog(ViewContext viewContext) {
		super(viewContext);
		setDialogType(SAVE_DIALOG);
	}

	/** Asks for the path to write, proposing the given one (may be null); null when the user cancels. */
	public Path getExportFilePath(Path proposal) {
		if (proposal != null) {
			setSelectedFile(proposal.toFile());
		}
		String path = getExportFilePath();
		return path == null ? null : Path.of(path);
	}

}
