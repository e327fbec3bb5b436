package wfis.perla;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.util.FileTools;
import xcnf.core.view.xde.ViewData;
import xcnf.core.view.xde.imports.ViewDataImport;
import xcnf.core.view.xde.imports.ViewDataImport.ImportException;
import xcnf.core.view.xde.imports.ViewModelFiller;

/**
 * Imports of order files (see {@link DataTransfers} for their layout): the order first, then the
 * PERLA data that came with it.
 */
public final class Importers {

	private Importers() {
	}

	/**
	 * Reads what the file holds without importing it; an ImportException when it holds no order of
	 * the state.
	 */
	public static ImportedExport readAuftragMetadata(Path xdeFile, ViewContext viewContext, Variants.Variant variant)
			throws IOException, SQLException {
		try (FileSystem zip = FileTools.newZipFileSystem(xdeFile)) {
			ViewData export = ViewDataImport.load(zip.getPath("/", DataTransfers.fisFolder(variant)), DataTransfers.EXPORT_VIEW);
			Object exportNr = export.getRows().isEmpty() ? null : export.getValue(0, "EXPORT_NR");
			Long nr = exportNr == null ? null : ((Number) exportNr).longValue();
			boolean present = nr != null
					&& SqlExecutor.selectSingleValue(viewContext, "select count(*) from PERLA_EXPORT where EXPORT_NR=?", Integer.class, nr) > 0;
			Path perlaData = zip.getPath("/", DataTransfers.perlaFolder(variant), DataTransfers.PROBENAHME_VIEW + ViewData.EXTENSION);
			if (!Files.exists(perlaData)) {
				return new ImportedExport(nr, null, present, false);
			}
			String version = ViewDataImport.load(perlaData.getParent(), DataTransfers.PROBENAHME_VIEW).getMetadata().get("version");
			return new ImportedExport(nr, version, present, true);
		}
	}

	/** Imports the order: the export row with its orders and sites. */
	public static Void importAuftrag(Path xdeFile, ViewContext viewContext, Variants.Variant variant) throws IOException, SQLException {
		try (FileSystem zip = FileTools.newZipFileSystem(xdeFile)) {
			new ViewDataImport(new ViewModelFiller(viewContext)).read(zip.getPath("/", DataTransfers.fisFolder(variant)), DataTransfers.EXPORT_VIEW);
		}
		return null;
	}

	/** Imports the PERLA data of the order exportNr, if the file holds any. */
	public static Void importData(ViewContext viewContext, Path xdeFile, Long exportNr, Variants.Variant variant) throws ImportException {
		try (FileSystem zip = FileTools.newZipFileSystem(xdeFile)) {
			Path perlaFolder = zip.getPath("/", DataTransfers.perlaFolder(variant));
			if (Files.exists(perlaFolder.resolve(DataTransfers.PROBENAHME_VIEW + ViewData.EXTENSION))) {
				new ViewDataImport(new ViewModelFiller(viewContext)).read(perlaFolder, DataTransfers.PROBENAHME_VIEW);
			}
		} catch (ImportException failure) {
			throw failure;
		} catch (IOException failure) {
			throw new ImportException("order " + exportNr + ": " + failure.getMessage(), failure);
		}
		return null;
	}

}
