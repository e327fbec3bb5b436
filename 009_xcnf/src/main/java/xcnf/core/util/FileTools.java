package xcnf.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.ProviderNotFoundException;
import java.util.Map;
import java.util.zip.ZipException;

import xcnf.core.context.ViewContext;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportOpenFileDialog;
import xcnf.exportPackage.ExportSaveFileDialog;

/**
 * Helpers for files.
 */
public final class FileTools {

	private FileTools() {
	}

	/** Opens the existing zip (or jar) file as a file system; the caller closes it. */
	public static FileSystem newZipFileSystem(Path zipFile) throws IOException {
		return FileSystems.newFileSystem(zipFile);
	}

	/** Opens the zip file as a file system, making it when create is set and it is missing; the caller closes it. */
	public static FileSystem newZipFileSystem(Path zipFile, boolean create) throws IOException {
		try {
			return FileSystems.newFileSystem(zipFile, Map.of("create", String.valueOf(create)));
		} catch (ProviderNotFoundException notZip) {
			throw new ZipException(zipFile + " is no zip file");
		}
	}

	/** Asks for the XDE file to write, proposing the name (".xde" is added when missing); null on cancel. */
	public static String retrieveXDEExportFileName(ViewContext viewContext, String proposedName) {
		ExportSaveFileDialog dialog = new ExportSaveFileDialog(viewContext);
		dialog.setFileFilter(ExportFileDialog.XDE_FILE_FILTER);
		dialog.setSelectedFile(new File(proposedName));
		return dialog.getExportFilePath();
	}

	/** Asks for the XDE file (or a zip, or a single view's .xml file) to read, proposing the name; null on cancel. */
	public static String retrieveXDEImportFileName(ViewContext viewContext, String proposedName) {
		ExportOpenFileDialog dialog = new ExportOpenFileDialog(viewContext);
		dialog.addChoosableFileFilter(ExportFileDialog.ZIP_FILE_FILTER);
		dialog.addChoosableFileFilter(ExportFileDialog.XML_FILE_FILTER);
		dialog.setFileFilter(ExportFileDialog.XDE_FILE_FILTER);
		dialog.setSelectedFile(new File(proposedName));
		return dialog.getImportFilePath();
	}

}
