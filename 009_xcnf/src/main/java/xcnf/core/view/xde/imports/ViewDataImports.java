package xcnf.core.view.xde.imports;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import xcnf.core.util.FileTools;
import xcnf.core.view.xde.ViewData;
import xcnf.core.view.xde.imports.ViewDataImport.ImportException;

/**
 * Imports of XDE zip files and folders.
 */
public final class ViewDataImports {

	private ViewDataImports() {
	}

	/**
	 * Imports every view data file of the zip (any folder), in the order of their paths; an
	 * ImportException when the file is no zip or holds no view data.
	 */
	public static void xdeImportFromZip(Path zipFile, ViewDataImport viewDataImport) throws ImportException {
		try (FileSystem zip = FileTools.newZipFileSystem(zipFile, false)) {
			List<ViewData> data = loadAll(zip.getPath("/"));
			if (data.isEmpty()) {
				throw new ImportException(zipFile + " holds no view data", null);
			}
			viewDataImport.readAll(data);
		} catch (ImportException failure) {
			throw failure;
		} catch (IOException failure) {
			throw new ImportException(zipFile + " is no XDE file: " + failure.getMessage(), failure);
		}
	}

	/** The view data of the files {@code *.xml} in and below the directory, in the order of their paths. */
	public static List<ViewData> loadAll(Path directory) throws ImportException {
		List<Path> files;
		try (Stream<Path> paths = Files.walk(directory)) {
			files = paths.filter(path -> Files.isRegularFile(path) && path.getFileName().toString().endsWith(ViewData.EXTENSION)).sorted()
					.collect(Collectors.toList());
		} catch (IOException failure) {
			throw new ImportException(failure.getMessage(), failure);
		}
		List<ViewData> data = new ArrayList<>();
		for (Path file : files) {
			data.add(ViewDataImport.load(file));
		}
		return data;
	}

}
