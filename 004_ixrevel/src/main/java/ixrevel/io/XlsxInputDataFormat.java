package ixrevel.io;

import java.io.File;
import java.io.IOException;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.openxml4j.opc.OPCPackage;
import org.apache.poi.openxml4j.opc.PackageAccess;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extraction of data records from an input source according to the previously
 * provided {@link DataFormatContext context} (e.g. meta data) for extracting the
 * content of the XLSX file format using the usermodel.
 *
 * @param <T> the type of data format context used by this data format instance
 */
public final class XlsxInputDataFormat<T extends DataFormatContext> extends ExcelInputDataFormat<T> {

	private static final Logger logger = LoggerFactory.getLogger(XlsxInputDataFormat.class);

	private OPCPackage opcPackage;

	public XlsxInputDataFormat(T ctx, File xlsxInputFile) throws IOException {
		this(ctx, xlsxInputFile, 0);
	}

	public XlsxInputDataFormat(T ctx, File xlsxInputFile, int rowsToSkip) throws IOException {
		super(ctx, xlsxInputFile, rowsToSkip);
		// This runs after the superclass constructor, so excelInputFile is already set. On failure
		// the caller never receives the instance, so cleanup has to happen here.
		init();
	}

	private void init() throws IOException {
		try {
			tryToInit();
		} catch (IOException | RuntimeException failure) {
			// This releases the package and the superclass resources opened so far, traces any
			// close error, and rethrows the original failure.
			closeQuietly();
			throw failure;
		}
	}

	private void tryToInit() throws IOException {
		logger.debug("Initialize OPCPackage for input file: {}", excelInputFile);
		opcPackage = openOpcPackage();
		Workbook workbook = new XSSFWorkbook(opcPackage);
		initDataFormatFor(workbook);
	}

	private OPCPackage openOpcPackage() throws IOException {
		try {
			return OPCPackage.open(excelInputFile, PackageAccess.READ);
		} catch (InvalidFormatException invalidFormat) {
			// The error is wrapped so the constructor only throws IOException, and init's cleanup
			// also covers format errors.
			throw new IOException(invalidFormat);
		}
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
			if (opcPackage != null) {
				opcPackage.close();
			}
		} finally {
			// This is in finally so the superclass resources are released even if closing the
			// package throws.
			super.close();
		}
	}

}
