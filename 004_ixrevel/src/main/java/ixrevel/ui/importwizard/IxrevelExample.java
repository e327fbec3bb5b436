/*
 * Writes two small workbooks into a temporary directory, reads each back with its Excel input
 * format and prints one converted line per record. Each record is also added unconverted to a
 * preview table model. Fields are looked up by the header names, converted with the number, date
 * and script transformers, and the station name is mapped through a MatchMap. The preview then
 * goes to the import wizard, whose column types are set through its properties before the column
 * format step is shown on the Swing event thread.
 */
package ixrevel.ui.importwizard;

import ixrevel.functors.DateTransformer;
import ixrevel.functors.DoubleTransformer;
import ixrevel.functors.GroovyScriptTransformer;
import ixrevel.io.DataFormatContext;
import ixrevel.io.ExcelInputDataFormat;
import ixrevel.io.SimpleDataObject;
import ixrevel.io.SimpleDataObjectMetaData;
import ixrevel.io.XlsInputDataFormat;
import ixrevel.io.XlsxInputDataFormat;
import ixrevel.util.map.MatchMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Example of the library: writes a small .xls and .xlsx, reads them as records, converts values
 * with the transformers, looks names up in a MatchMap and shows the column format step of the
 * import wizard over the read rows.
 */
public final class IxrevelExample {

	public static void main(String[] args) throws Exception {
		final File dir = Files.createTempDirectory("ixrevel").toFile();
		// The value goes in as German-formatted text here and as a Double in the .xlsx call, so
		// the reader sees one text cell and one numeric cell in the same column.
		final File xls = write(new HSSFWorkbook(), new File(dir, "messwerte.xls"), "Rhein-07", "1.234,5", "01.03.2024");
		final File xlsx = write(new XSSFWorkbook(), new File(dir, "messwerte.xlsx"), "Main-12", 17.25, "15.04.2024");

		// Each thread gets its own format instance through the ThreadLocal, because NumberFormat
		// and SimpleDateFormat are not thread-safe.
		final DoubleTransformer number = new DoubleTransformer(ThreadLocal.withInitial(() -> NumberFormat.getInstance(Locale.GERMANY)));
		final DateTransformer date = new DateTransformer(ThreadLocal.withInitial(() -> new SimpleDateFormat("dd.MM.yyyy")));
		final GroovyScriptTransformer groovy = new GroovyScriptTransformer();
		// The script sees the input as x: 1234.5 gives 'hoch' and 980 gives 'normal'.
		groovy.reset("x > 1000 ? 'hoch' : 'normal'");
		final MatchMap stations = new MatchMap();
		stations.put("Main-12", "Main bei Frankfurt");
		// Exact keys are tried before wildcard keys, and wildcard keys in insertion order.
		// "Main-12" hits the exact key, "Rhein-07" gives "Rhein, Stelle 07" with $1 taken from the
		// * group, and "Elbe-03" falls through to "*" and gives "unbekannt".
		stations.put("Rhein-*", "Rhein, Stelle $1");
		stations.put("*", "unbekannt");

		// This anonymous subclass overrides nothing.
		final DataFormatContext context = new DataFormatContext() {
		};
		final DefaultTableModel preview = new DefaultTableModel();
		for (ExcelInputDataFormat<?> in : new ExcelInputDataFormat<?>[] {
				new XlsInputDataFormat<>(context, xls, 1), new XlsxInputDataFormat<>(context, xlsx, 1) }) {
			try (in) {
				final SimpleDataObject header = in.read();
				// DefaultTableModel keeps its rows when the identifiers are set again, so rows
				// from both files collect under the same three names.
				preview.setColumnIdentifiers(new Object[] { header.getObject(0), header.getObject(1), header.getObject(2) });
				// read returns null after the last row.
				for (SimpleDataObject record = in.read(); record != null; record = in.read()) {
					// The header's meta data lets the record be read by column name as well as by
					// index.
					record.setMetaData(SimpleDataObjectMetaData.forDataObject(header));
					final Double value = record.getObject("Wert", number);
					System.out.printf("%-8s %-20s %8.2f %tF %s%n", record.getString("Messstelle"),
							stations.get(record.getString("Messstelle")), value,
							record.getObject("Datum", date), groovy.transform(value));
					// The raw cell values go into the preview so that the wizard's type step can
					// do its own conversion.
					preview.addRow(new Object[] { record.getObject(0), record.getObject(1), record.getObject(2) });
				}
			}
		}

		final ImportWizardComponents wizard = new ImportWizardComponents();
		wizard.setPreviewTableModel(preview);
		// Keys are "type" plus the zero-based column index. Column 1 (Wert) becomes numeric with
		// "." grouping and "," decimal, and column 2 (Datum) becomes a date with the given
		// pattern.
		final Properties types = wizard.getProperties();
		types.setProperty("type1", "N");
		types.setProperty("type1.N.grouping", ".");
		types.setProperty("type1.N.decimal", ",");
		types.setProperty("type2", "D");
		types.setProperty("type2.D", "dd.MM.yyyy");
		// Swing components must be created and shown on the event dispatch thread.
		SwingUtilities.invokeLater(() -> {
			wizard.switchPanel(wizard.getWizardPanel(TypeWizardPanel.class));
			final JFrame frame = new JFrame("ixrevel");
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(wizard.getWizardComponent());
			frame.pack();
			frame.setVisible(true);
		});
	}

	/**
	 * Writes a title into row 0, the header into row 1 and two data rows after it. Each value must
	 * be a Double, which becomes a numeric cell, or a String, which becomes a text cell; any other
	 * type fails the String cast.
	 */
	private static File write(Workbook workbook, File file, String station, Object value, String date) throws IOException {
		// Closes both the workbook and the stream once the workbook has been written.
		try (workbook; OutputStream out = new FileOutputStream(file)) {
			final Sheet sheet = workbook.createSheet();
			sheet.createRow(0).createCell(0).setCellValue("Messwerte 2024");
			final Object[][] rows = { { "Messstelle", "Wert", "Datum" }, { station, value, date }, { "Elbe-03", "980", "30.05.2024" } };
			for (int r = 0; r < rows.length; r++) {
				final Row row = sheet.createRow(r + 1);
				for (int c = 0; c < rows[r].length; c++) {
					if (rows[r][c] instanceof Double)
						row.createCell(c).setCellValue((Double) rows[r][c]);
					else
						row.createCell(c).setCellValue((String) rows[r][c]);
				}
			}
			workbook.write(out);
		}
		return file;
	}
}
