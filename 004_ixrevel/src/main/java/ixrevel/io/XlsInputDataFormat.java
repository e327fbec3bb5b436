package ixrevel.io;

import java.io.File;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Workbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extraction of data records from an input source according to the previously
 * provided {@link DataFormatContext context} (e.g. meta data) for extracting the
 * content of the XLS file format.
 * 
 * @param <T> the type of data format context used by this data format instance
 */
public final class XlsInputDataFormat<T extends DataFormatContext> extends ExcelInputDataFormat<T> {

	private static final Logger logger = LoggerFactory.getLogger(XlsInputDataFormat.class);

	private POIFSFileSystem poiFSFileSystem;

	public XlsInputDataFormat(T ctx, File xlsInputFile) throws IOException {
		this(ctx, xlsInputFile, 0);
	}

	public XlsInputDataFormat(T ctx, File xlsInputFile, int rowsToSkip) throws IOException {
		super(ctx, xlsInputFile, rowsToSkip);
		// This runs after the superclass constructor, so excelInputFile is already set. On failure
		// the caller never receives the instance, so cleanup has to happen here.
		init();
	}

	private void init() throws IOException {
		try {
			tryToInit();
		} catch (IOException | RuntimeException failure) {
			// Close errors are only traced, so the original failure is the one rethrown.
			closeQuietly();
			throw failure;
		}
	}

	private void tryToInit() throws IOException {
		logger.debug("Initialize POIFSFileSystem for input file: {}", excelInputFile);
		poiFSFileSystem = openPOIFSFileSystem();
		// The workbook reads through poiFSFileSystem, which stays open until close.
		Workbook workbook = new HSSFWorkbook(poiFSFileSystem.getRoot(), false);
		initDataFormatFor(workbook);
	}

	private POIFSFileSystem openPOIFSFileSystem() throws IOException {
		return new POIFSFileSystem(excelInputFile);
	}

	private void closeQuietly() {
		try {
			close();
		} catch (IOException quiet) {
			logger.trace("quiet", quiet);
		}
	}

	@Override
	public void close() throws IOException {
		try {
			if (poiFSFileSystem != null) {
				poiFSFileSystem.close();
			}
		} finally {
			// This is in finally so the superclass resources are released even if closing the file
			// system throws.
			super.close();
		}
	}

}
