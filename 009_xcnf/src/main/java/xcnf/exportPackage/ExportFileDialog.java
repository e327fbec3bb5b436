package xcnf.exportPackage;

import java.awt.KeyboardFocusManager;
import java.io.File;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import xcnf.core.context.ViewContext;

/**
 * A file chooser for export files. It starts in the directory last chosen in the view context
 * and remembers the directory of the file chosen.
 */
public class ExportFileDialog extends JFileChooser {

	private static final long serialVersionUID = 1L;

	public static final ExtensionFileFilter XML_FILE_FILTER = new ExtensionFileFilter("XML-Dateien (*.xml)", "xml");
	public static final ExtensionFileFilter ZIP_FILE_FILTER = new ExtensionFileFilter("ZIP-Archive (*.zip)", "zip");
	public static final ExtensionFileFilter JAR_FILE_FILTER = new ExtensionFileFilter("JAR-Archive (*.jar)", "jar");
	public static final ExtensionFileFilter XDE_FILE_FILTER = new ExtensionFileFilter("XCNF-Datenexport (*.xde)", "xde");
	public static final ExtensionFileFilter XLSX_FILE_FILTER = new ExtensionFileFilter("Excel-Arbeitsmappen (*.xlsx)", "xlsx");

	/** Accepts directories and the files with the filter's extension. */
	public static class ExtensionFileFilter extends FileFilter {

		private final String description;
		private final String extension;

		public ExtensionFileFilter(String description, String extension) {
			this.description = description;
			this.extension = extension;
		}

		public String getExtension() {
			return extension;
		}

		@Override
		public boolean accept(File file) {
			return file.isDirectory() || file.getName().toLowerCase(Locale.ROOT).endsWith("." + extension);
		}

		@Override
		public String getDescription() {
			return description;
		}

	}

	/** The directory last chosen in a view context. */
	public static class LastDirectory {
		File directory;
	}

	private final LastDirectory lastDirectory;

	public ExportFileDialog(ViewContext viewContext) {
		lastDirectory = viewContext.getInstance(LastDirectory.class);
		if (lastDirectory.directory != null) {
			setCurrentDirectory(lastDirectory.directory);
		}
	}

	/**
	 * Asks for the file to write; a name without the extension of the chosen filter gets it. Null
	 * when the user cancels.
	 */
	public String getExportFilePath() {
		if (showSaveDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) != APPROVE_OPTION) {
			return null;
		}
		File file = getSelectedFile();
		if (getFileFilter() instanceof ExtensionFileFilter && !file.isDirectory() && !getFileFilter().accept(file)) {
			file = new File(file.getPath() + "." + ((ExtensionFileFilter) getFileFilter()).getExtension());
		}
		remember(file);
		return file.getPath();
	}

	void remember(File file) {
		lastDirectory.directory = file.isDirectory() ? file : file.getAbsoluteFile().getParentFile();
	}

}
