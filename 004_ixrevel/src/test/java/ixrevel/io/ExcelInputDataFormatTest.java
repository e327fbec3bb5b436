/*
 * Writes a workbook with a title row and one data row holding a text, a number, a date-formatted
 * cell, an empty column and a boolean. It reads that workbook back through the .xls and .xlsx
 * formats, skipping the title row. It also checks that a padded record keeps its meta data through
 * Java serialization and that a non-Excel file fails when the format is constructed.
 */
package ixrevel.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelInputDataFormatTest {

	private static final DataFormatContext CTX = new DataFormatContext() {
	};

	/**
	 * JUnit creates a fresh directory for each test and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	private File write(Workbook workbook, String name) throws IOException {
		final File file = dir.resolve(name).toFile();
		try (workbook; OutputStream out = new FileOutputStream(file)) {
			final Sheet sheet = workbook.createSheet();
			sheet.createRow(0).createCell(0).setCellValue("Titel");
			final Row row = sheet.createRow(1);
			row.createCell(0).setCellValue("Anna");
			row.createCell(1).setCellValue(2.5);
			final CellStyle dateStyle = workbook.createCellStyle();
			// Excel stores dates as numbers, and this date format is what marks the cell as a
			// date.
			dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("dd.mm.yyyy"));
			row.createCell(2).setCellValue(new Date(0));
			row.getCell(2).setCellStyle(dateStyle);
			// Column 3 stays empty, so the record gets an empty field between the date and 'true'.
			row.createCell(4).setCellValue(true);
			workbook.write(out);
		}
		return file;
	}

	private static void assertRecords(ExcelInputDataFormat<?> in) throws IOException {
		try (in) {
			final SimpleDataObject record = in.read();
			// Each field is quoted and comma-separated; the date cell comes back as a Date and
			// prints with Date.toString.
			assertEquals("'Anna','2.5','" + new Date(0) + "','','true'", record.dump());
			assertEquals(Double.class, record.getObject(1).getClass());
			// The file has one data row, so the second read returns null.
			assertNull(in.read());
		}
	}

	@Test
	void readsRowsAfterSkippedOnesAsRecords() throws IOException {
		assertRecords(new XlsInputDataFormat<>(CTX, write(new HSSFWorkbook(), "a.xls"), 1));
		final File xlsx = write(new XSSFWorkbook(), "a.xlsx");
		final byte[] before = Files.readAllBytes(xlsx.toPath());
		// The timestamp catches a rewrite even when the written bytes are identical.
		final long modified = xlsx.lastModified();
		assertRecords(new XlsxInputDataFormat<>(CTX, xlsx, 1));
		// reading leaves the file as it was
		assertArrayEquals(before, Files.readAllBytes(xlsx.toPath()));
		assertEquals(modified, xlsx.lastModified());
	}

	@Test
	void paddedRecordWithMetaDataSerializes() throws Exception {
		final SimpleDataObject header = new SimpleDataObject();
		header.add("a");
		header.add("b");
		final SimpleDataObject record = new SimpleDataObject();
		record.setMetaData(SimpleDataObjectMetaData.forDataObject(header));
		record.setObject(1, "x");
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(record);
		}
		final SimpleDataObject read = (SimpleDataObject) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(record, read);
		assertFalse(read.containsObject(0));
		assertEquals("x", read.getString("b"));
	}

	@Test
	void notAnExcelFileFailsWithIOException() throws IOException {
		final File text = Files.writeString(dir.resolve("text.xls"), "kein Excel").toFile();
		// The constructor already fails, so the file is opened when the format is built, not at
		// the first read.
		assertThrows(IOException.class, () -> new XlsInputDataFormat<>(CTX, text));
	}
}
