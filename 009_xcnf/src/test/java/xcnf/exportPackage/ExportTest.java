/*
 * Before each test, two rows are inserted into XCNF_KEYLIST on a fresh H2 context and the view
 * model of XCNF_KEYLIST is generated from it. The tests check two things: how XlsxExport writes
 * chosen rows with labels, typed cells and date formats, and what ViewTransferable offers as
 * tab-separated text, HTML and the view's own CopyBuffer list.
 */
package xcnf.exportPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.datatransfer.DataFlavor;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.XcnfTestSetup;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.datatransfer.ViewTransferable;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Export and copy of a view model's rows, on H2 made from the shipped scripts (view XCNF_KEYLIST).
 */
class ExportTest {

	@TempDir
	Path directory;

	private ViewContext context;
	private ViewModel model;

	@BeforeEach
	void setUp() throws Exception {
		context = XcnfTestSetup.shippedDatabase("export");
		// The view name A<&> checks escaping in HTML. The ON_DEMAND value x comes out as boolean
		// true, both in the sheet and in the copied text.
		SqlExecutor.executeCmd(context, "insert into XCNF_KEYLIST(SL_NAME,VIEW_NAME,ON_DEMAND)values(?,?,?)", "A_LIST", "A<&>", "x");
		// ON_DEMAND stays null here, so the exported row gets no cell at that column.
		SqlExecutor.executeCmd(context, "insert into XCNF_KEYLIST(SL_NAME,VIEW_NAME)values(?,?)", "B_LIST", "B");
		model = ViewModelGenerator.generator(context).viewName("XCNF_KEYLIST").generateViewModel();
	}

	@AfterEach
	void destroyContext() {
		context.destroy();
	}

	@Test
	void xlsxHoldsTheLabelsAndTheRowsValues() throws Exception {
		Path file = directory.resolve("keylists.xlsx");
		// The rows are written in the array's order, not the model's. B_LIST goes to sheet row 1
		// and model row 0 goes to sheet row 2, after the header in row 0. The assertions below
		// expect model row 0 to be A_LIST.
		XlsxExport.write(model, new int[] { ViewModels.findRowByStringValue(model, "SL_NAME", "B_LIST"), 0 }, file);

		try (InputStream in = Files.newInputStream(file); XSSFWorkbook workbook = new XSSFWorkbook(in)) {
			// The sheet is named after the view's label, not after XCNF_KEYLIST.
			Sheet sheet = workbook.getSheet("Schlüssellisten");
			Row header = sheet.getRow(0);
			assertEquals("Name", header.getCell(0).getStringCellValue());
			assertEquals("Bei Bedarf laden", header.getCell(5).getStringCellValue());
			assertEquals(2, sheet.getLastRowNum());
			assertEquals("B_LIST", sheet.getRow(1).getCell(0).getStringCellValue());
			// A null value leaves the cell missing rather than empty.
			assertNull(sheet.getRow(1).getCell(5));
			assertEquals("A<&>", sheet.getRow(2).getCell(1).getStringCellValue());
			assertTrue(sheet.getRow(2).getCell(5).getBooleanCellValue());
		}
	}

	@Test
	void xlsxKeepsNumbersAndDates() throws Exception {
		// The view TEST_TYPES is defined by its query VQ1, which returns one row.
		SqlExecutor.executeCmd(context, "insert into XCNF_VIEW(VIEW_NAME,VQ1)values('TEST_TYPES',"
				+ "'select 42 N, TIMESTAMP ''2024-05-06 00:00:00'' D, TIMESTAMP ''2024-05-06 12:30:00'' T from dual')");
		// SQL types 4 and 93 are java.sql.Types INTEGER and TIMESTAMP. D and T share the Date type
		// and differ only in the time of day.
		SqlExecutor.executeCmd(context, "insert into XCNF_COLUMN(VIEW_NAME,COLUMN_NAME,RS_INDEX,DATA_TYPE,SQL_TYPE)values"
				+ "('TEST_TYPES','N',1,'Integer',4),('TEST_TYPES','D',2,'Date',93),('TEST_TYPES','T',3,'Date',93)");
		ViewModel types = ViewModelGenerator.generator(context).viewName("TEST_TYPES").generateViewModel();
		Path file = directory.resolve("types.xlsx");
		XlsxExport.write(types, new int[] { 0 }, file);

		try (InputStream in = Files.newInputStream(file); XSSFWorkbook workbook = new XSSFWorkbook(in)) {
			Row row = workbook.getSheetAt(0).getRow(1);
			assertEquals(CellType.NUMERIC, row.getCell(0).getCellType());
			assertEquals(42.0, row.getCell(0).getNumericCellValue());
			assertEquals(java.sql.Timestamp.valueOf("2024-05-06 12:30:00").getTime(), row.getCell(2).getDateCellValue().getTime());
			// D falls at midnight and gets a date-only format, while T has 12:30 and also gets the
			// time.
			assertEquals("dd.mm.yyyy", row.getCell(1).getCellStyle().getDataFormatString());
			assertEquals("dd.mm.yyyy hh:mm:ss", row.getCell(2).getCellStyle().getDataFormatString());
		}
	}

	@Test
	void copiedRowsAreTabSeparatedTextHtmlAndTheViewsBuffer() throws Exception {
		int row = ViewModels.findRowByStringValue(model, "SL_NAME", "A_LIST");
		ViewTransferable copy = ViewTransferable.of(model, row);

		// The text holds a header line of labels and then one line per row, with empty fields for
		// nulls and a closing newline.
		assertEquals("Name\tSicht\tSchlüsselspalte\tWertspalte\tGültigkeitsspalte\tBei Bedarf laden\n"
				+ "A_LIST\tA<&>\t\t\t\ttrue\n", copy.getTransferData(DataFlavor.stringFlavor));
		assertTrue(((String) copy.getTransferData(new DataFlavor("text/html;class=java.lang.String"))).contains("<td>A&lt;&amp;&gt;</td>"));
		// The view flavor carries CopyBuffer objects tagged with the view name, each holding only
		// the copied rows.
		@SuppressWarnings("unchecked")
		List<CopyBuffer> buffers = (List<CopyBuffer>) copy.getTransferData(ViewTransferable.VIEW_FLAVOR);
		assertEquals("XCNF_KEYLIST", buffers.get(0).getTag());
		assertEquals(1, buffers.get(0).getModel().getRowCount());
	}

}
