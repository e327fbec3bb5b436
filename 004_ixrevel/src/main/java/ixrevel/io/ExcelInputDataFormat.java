package ixrevel.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Extraction of data records from the first sheet of an Excel workbook according to the
 * previously provided {@link DataFormatContext context}: each row after the first
 * {@code rowsToSkip} rows becomes one {@link DataObject}.
 *
 * @param <T> the type of data format context used by this data format instance
 */
public abstract class ExcelInputDataFormat<T extends DataFormatContext> implements Closeable {

	protected final File excelInputFile;
	private final int rowsToSkip;

	private Sheet sheet;
	private int nextRow;

	protected ExcelInputDataFormat(T ctx, File excelInputFile, int rowsToSkip) {
		this.excelInputFile = excelInputFile;
		this.rowsToSkip = rowsToSkip;
	}

	/**
	 * Starts reading at row {@code rowsToSkip} of the workbook's first sheet.
	 */
	protected void initDataFormatFor(Workbook workbook) throws IOException {
		if (workbook.getNumberOfSheets() == 0)
			throw new IOException("No sheet in " + excelInputFile);
		sheet = workbook.getSheetAt(0);
		nextRow = rowsToSkip;
	}

	/**
	 * @return the next row as a record, or null after the last row. Cells hold Double, Date,
	 *         String or Boolean (formulas their cached result); blank and error cells give null.
	 */
	public SimpleDataObject read() {
		if (sheet == null || nextRow > sheet.getLastRowNum())
			return null;
		final SimpleDataObject record = new SimpleDataObject();
		final Row row = sheet.getRow(nextRow++);
		if (row != null) {
			for (int column = 0; column < row.getLastCellNum(); column++)
				record.add(valueOf(row.getCell(column)));
		}
		return record;
	}

	private static Object valueOf(Cell cell) {
		if (cell == null)
			return null;
		final CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
		switch (type) {
		case NUMERIC:
			return DateUtil.isCellDateFormatted(cell) ? cell.getDateCellValue() : Double.valueOf(cell.getNumericCellValue());
		case STRING:
			return cell.getStringCellValue();
		case BOOLEAN:
			return Boolean.valueOf(cell.getBooleanCellValue());
		default:
			return null;
		}
	}

	@Override
	public void close() throws IOException {
		sheet = null;
	}
}
