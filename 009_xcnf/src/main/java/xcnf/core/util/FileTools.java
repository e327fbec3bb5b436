package xcnf.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.ProviderNotFoundException;
import java.util.Arrays;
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
		return newZipFileSystem(zipFile, false);
	}

	/** Opens the zip file as a file system, making it when create is set and it is missing; the caller closes it. */
	public static FileSystem newZipFileSystem(Path zipFile, boolean create) throws IOException {
		try {
			return FileSystems.newFileSystem(zipFile, Map.of("create", String.valueOf(create)));
		} catch (ProviderNotFoundException notZip) {
			throw new ZipException(zipFile + " is no zip file");
		}
	}

	/** Asks for the file to write with the filter, proposing the path (its extension is added when missing); null on cancel. */
	public static String retrieveExportFileName(ViewContext viewContext, Path proposedPath, ExportFileDialog.ExtensionFileFilter fileFilter) {
		return retrieveExportFileName(viewContext, proposedPath.toString(), fileFilter);
	}

	/** Asks for the file to write with the filter, proposing the name (its extension is added when missing); null on cancel. */
	public static String retrieveExportFileName(ViewContext viewContext, String proposedName, ExportFileDialog.ExtensionFileFilter fileFilter) {
		ExportSaveFileDialog dialog = new ExportSaveFileDialog(viewContext);
		dialog.setFileFilter(fileFilter);
		dialog.setSelectedFile(new File(proposedName));
		return dialog.getExportFilePath();
	}

	/** Asks for the file to read, offering the filters (the first one chosen) and proposing the path; null on cancel. */
	public static String retrieveImportFileName(ViewContext viewContext, Path proposedPath, ExportFileDialog.ExtensionFileFilter[] fileFilters) {
		ExportOpenFileDialog dialog = new ExportOpenFileDialog(viewContext);
		offerFileFilters(dialog, fileFilters);
		dialog.setSelectedFile(proposedPath.toFile());
		return dialog.getImportFilePath();
	}

	/** Asks for the XDE file to write, proposing the name (".xde" is added when missing); null on cancel. */
	public static String retrieveXDEExportFileName(ViewContext viewContext, String proposedName) {
		return retrieveExportFileName(viewContext, proposedName, ExportFileDialog.XDE_FILE_FILTER);
	}

	/**
	 * Asks for one or more files to read, offering the filters (the first one chosen) and proposing
	 * the name; null on cancel.
	 */
	public static String[] retrieveImportFileNames(ViewContext viewContext, String proposedName, ExportFileDialog.ExtensionFileFilter[] fileFilters) {
		ExportOpenFileDialog dialog = new ExportOpenFileDialog(viewContext);
		dialog.setMultiSelectionEnabled(true);
		offerFileFilters(dialog, fileFilters);
		dialog.setSelectedFile(new File(proposedName));
		if (dialog.getImportFilePath() == null) {
			return null;
		}
		File[] files = dialog.getSelectedFiles();
		return Arrays.stream(files.length == 0 ? new File[] { dialog.getSelectedFile() } : files).map(File::getPath).toArray(String[]::new);
	}

	/** Offers the filters in the chooser, the first one chosen. */
	private static void offerFileFilters(ExportOpenFileDialog dialog, ExportFileDialog.ExtensionFileFilter[] fileFilters) {
		for (ExportFileDialog.ExtensionFileFilter fileFilter : fileFilters) {
			dialog.addChoosableFileFilter(fileFilter);
		}
		if (fileFilters.length > 0) {
			dialog.setFileFilter(fileFilters[0]);
		}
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
