/*
 * Builds an XLSX workbook in memory with Apache POI and writes it to the file in one call of
 * write. The sheet gets a bold header row, frozen at the top, from the column labels, then one
 * sheet row per entry of the rows array, in that array's order. A null value leaves its cell
 * absent. A date gets a date-only or a date-and-time display format, depending on whether it has a
 * time of day in the default time zone.
 */
package xcnf.exportPackage;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Date;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import xcnf.core.view.model.ViewModel;

/**
 * Writes rows of a view model to an Excel workbook (XLSX): one sheet named after the view's title,
 * the column labels as its first row, then a row per model row. Numbers, booleans and dates keep
 * their type, other values are written as text.
 */
public final class XlsxExport {

	private XlsxExport() {
	}

	public static void write(ViewModel model, int[] rows, Path file) throws IOException {
		// Both resources close on every exit. Files.newOutputStream with no options creates the
		// file or truncates an existing one.
		try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
			// createSafeSheetName replaces characters Excel forbids in sheet names and shortens
			// the name to Excel's limit of 31 characters.
			Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(model.getCurrentTitle()));
			CellStyle headerStyle = workbook.createCellStyle();
			Font bold = workbook.createFont();
			bold.setBold(true);
			headerStyle.setFont(bold);
			CellStyle dateStyle = workbook.createCellStyle();
			dateStyle.setDataFormat(workbook.createDataFormat().getFormat("dd.mm.yyyy"));
			CellStyle timeStyle = workbook.createCellStyle();
			timeStyle.setDataFormat(workbook.createDataFormat().getFormat("dd.mm.yyyy hh:mm:ss"));

			Row header = sheet.createRow(0);
			for (int column = 0; column < model.getColumnCount(); column++) {
				Cell cell = header.createCell(column);
				cell.setCellValue(model.getColumnDesc(column).getColumnLabel());
				cell.setCellStyle(headerStyle);
			}
			sheet.createFreezePane(0, 1);
			// rows holds model row indexes, and the header takes sheet row 0; e.g. rows {4, 9}
			// writes model row 9 into sheet row 2.
			for (int index = 0; index < rows.length; index++) {
				Row row = sheet.createRow(index + 1);
				for (int column = 0; column < model.getColumnCount(); column++) {
					Object value = model.getValueAt(rows[index], column);
					if (value == null) {
						continue;
					}
					Cell cell = row.createCell(column);
					if (value instanceof Number) {
						// Every Number becomes a double, so a Long above 2^53 loses precision.
						cell.setCellValue(((Number) value).doubleValue());
					} else if (value instanceof Boolean) {
						cell.setCellValue((Boolean) value);
					} else if (value instanceof Date) {
						cell.setCellValue((Date) value);
						cell.setCellStyle(hasTime((Date) value) ? timeStyle : dateStyle);
					} else {
						cell.setCellValue(value.toString());
					}
				}
			}
			workbook.write(out);
		}
	}

	private static boolean hasTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The sum is positive when any of the three fields is nonzero. For example, 00:00:00 gives
		// 0 and the date-only style, while 00:00:01 gives 1 and the timestamp style. Milliseconds
		// are not checked.
		return calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) > 0;
	}

}
