package perla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.xml.ws.Endpoint;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

/** Evaluation, Perlodes and Phylib export and import from the probe view (CmdPanelProbePerla) of a BW user. */
@Timeout(value = 90, unit = TimeUnit.SECONDS)
class ProbeAnalysisTest {

	/**
	 * Shared by all tests of the class: the database file lives here, and so do the workbooks that
	 * each test writes and reads.
	 */
	@TempDir
	static Path directory;

	/**
	 * Published once for the class and stopped in stopSignIn.
	 */
	private static Endpoint signIn;

	/**
	 * Logged in once as perla-bw and used by every test, both for the fixture and for the checks.
	 */
	private static ViewContext context;

	/**
	 * Built anew for each test on the event dispatch thread, so nothing carries over from an
	 * earlier view.
	 */
	private ViewPanel probes;

	@BeforeAll
	static void createDatabase() throws Exception {
		// The database and the xcnf.auth.wsdl property are set up first, and the login comes only
		// after them.
		signIn = PerlaTestSetup.createDatabaseAndSignIn(directory);
		context = XLogin.doLogin(0, "perla-bw", "perla");
	}

	@AfterAll
	static void stopSignIn() {
		signIn.stop();
		// Cleared so that the property does not keep pointing at the endpoint that was just
		// stopped.
		System.clearProperty("xcnf.auth.wsdl");
	}

	/**
	 * An order with two flowing-water sites; MZB probes 1001 and 1002 with two taxa each, 1003
	 * without measured values, and POD probe 1004 with a macrophyte both submerse and flutend, a
	 * diatom with and without cf. and a diatom counted in percent (dimension 14, no form).
	 */
	@BeforeEach
	void openProbes() throws Exception {
		// Empties every table that the fixture fills or that an export or import writes, so each
		// test starts from the same rows.
		PerlaTestSetup.deleteFrom(context, "PERLA_EXPORT", "PERLA_AUFTRAG", "PERLA_MST", "PERLA_PN", "PERLA_PHYSIO_FL", "PERLA_PROBE", "PERLA_MESSWERT",
				"PERLA_PROBE_AUSW", "PERLA_WBT_ERGEBNIS_FL");
		sql("insert into PERLA_EXPORT (EXPORT_NR, NAME) values (1, 'Neckar')");
		sql("insert into PERLA_AUFTRAG (AUFTRAG_NR, EXPORT_NR, AUFTRAG) values (10, 1, 'Neckar 2024')");
		// Two sites, BW-001 and BW-002, both with MST_TYP 1.
		sql("insert into PERLA_MST (EXPORT_NR, MST_NR, GCODE, MST_TYP) values (1, 1, 'BW-001', 1), (1, 2, 'BW-002', 1)");
		// Sampling point 100 lies at site 1 and point 101 at site 2.
		sql("insert into PERLA_PN (PN_NR, EXPORT_NR, MST_NR, PN_DATUM) values (100, 1, 1, timestamp '2024-06-01 10:00:00'), "
				+ "(101, 1, 2, timestamp '2024-06-02 11:00:00')");
		// The row of point 100 is what the Phylib export writes as site row [BW-001, 5.5, 0.4, 2].
		sql("insert into PERLA_PHYSIO_FL (PN_NR, GEWAESSERBREITE, WASSERTIEFE, BESCHATTUNG) values (100, 5.5, 0.4, 2), (101, 3, 0.3, 1)");
		// Probes 1001 to 1003 have BIOK_NR 1 and probe 1004 has 140; probe 1003 shares point 101
		// with 1002 but gets no values.
		sql("insert into PERLA_PROBE (PROB_NR, AUFTRAG_NR, PN_NR, BIOK_NR, BEPROBTE_FLAECHE) values (1001, 10, 100, 1, 1.25), (1002, 10, 101, 1, 1.25), "
				+ "(1003, 10, 101, 1, 1.25), (1004, 10, 100, 140, 1.25)");
		// 1001 counts DV 1001 and 1002, and 1002 counts DV 1001 and 1003, which is why the export
		// stamps 2 as the taxa count of 1002.
		sql("insert into PERLA_MESSWERT (PROB_NR, DV_NR, NEW_TAXA, CF, DIMENSION_NR, FORM_NR, MESSWERT, PROZENT) values "
				+ "(1001, 1001, false, false, 1, null, 12, null), (1001, 1002, false, false, 1, null, 5, null), "
				+ "(1002, 1001, false, false, 1, null, 7, null), (1002, 1003, false, false, 1, null, 4, null)");
		// typed in PERLA: without NEW_TAXA
		sql("insert into PERLA_MESSWERT (PROB_NR, DV_NR, CF, DIMENSION_NR, FORM_NR, MESSWERT, PROZENT) values "
				+ "(1004, 3001, false, 12, 8192, 30, null), (1004, 3001, false, 12, 262144, 10, null), "
				+ "(1004, 2002, true, 11, null, 20, null), (1004, 2002, false, 11, null, 25, null), (1004, 2001, false, 14, 16, 40, 33.3)");
		// Swing components are built and shown on the event dispatch thread; init and start run
		// before the panel goes into the frame.
		SwingUtilities.invokeAndWait(() -> {
			probes = ViewPanelGenerator.generator(context).viewName("PERLA_PROBE").generateViewPanel();
			probes.init();
			probes.start();
			JFrame frame = new JFrame("Proben");
			frame.add(probes.getComponent());
			frame.pack();
			frame.setVisible(true);
		});
	}

	@AfterEach
	void disposeWindows() throws Exception {
		// Also removes any dialog that a failed test left open, so it cannot be answered in the
		// next test.
		PerlaTestSetup.disposeWindows();
	}

	private static void sql(String sql, Object... params) throws Exception {
		SqlExecutor.executeCmd(context, sql, params);
	}

	private static <T> T value(Class<T> type, String sql, Object... params) throws Exception {
		// Gives null when the query finds no row, which lets the tests assert absence with
		// assertNull.
		return SqlExecutor.selectOptionalValue(context, sql, type, params).orElse(null);
	}

	/** Selects the probes and clicks the probe view's button whose text holds the label. */
	private void run(String label, long... probNrs) throws Exception {
		// The old selection is cleared first, and each model row is converted to its view index,
		// since the table's sort order can differ from the model's.
		SwingUtilities.invokeAndWait(() -> {
			JTable table = probes.getJTable();
			table.clearSelection();
			for (long probNr : probNrs) {
				int row = table.convertRowIndexToView(ViewModels.findRowByStringValue(probes.getViewModel(), "PROB_NR", String.valueOf(probNr)));
				table.addRowSelectionInterval(row, row);
			}
		});
		// Takes the first button whose text contains the label and throws if there is none; the
		// button is looked for off the event dispatch thread.
		AbstractButton button = PerlaTestSetup.find((java.awt.Container) probes.getComponent(), AbstractButton.class).stream()
				.filter(candidate -> candidate.getText().contains(label)).findFirst().orElseThrow();
		// Returns only once the button's action has returned on the event dispatch thread.
		SwingUtilities.invokeAndWait(button::doClick);
	}

	@Test
	void thePerlodesExportEvaluatesStampsTheProbesAndWritesTheirMacrozoobenthos() throws Exception {
		Path file = directory.resolve("perlodes.csv");
		// Step one closes the evaluation log and step two saves the export to file; answered gets
		// each title as its step fires.
		List<String> answered = PerlaTestSetup.answer(PerlaTestSetup.click("Schließen"), PerlaTestSetup.approve(file));

		run("Perlodes-Export", 1001, 1002, 1003);

		assertEquals("Auswertungs-Protokoll", answered.get(0));
		// All three probes are stamped, 1003 included even though it has no values, and its taxa
		// count is stamped as 0.
		assertEquals(3, value(Integer.class, "select count(*) from PERLA_PROBE where DATE_EXP_AUSW is not null"));
		assertEquals(2, value(Integer.class, "select ANZAHL_TAXA_GES_EXP_AUSW from PERLA_PROBE where PROB_NR=1002"));
		assertEquals(0, value(Integer.class, "select ANZAHL_TAXA_GES_EXP_AUSW from PERLA_PROBE where PROB_NR=1003"));
		assertNotNull(ViewModels.getValueAt(probes.getViewModel(), 0, "DATE_EXP_AUSW"), "the exported rows show their stamp");
	}

	@Test
	void aFailedPerlodesExportStampsNoProbe() throws Exception {
		// 1003 has no measured values: the export fails
		PerlaTestSetup.answer(PerlaTestSetup.click("Schließen"), PerlaTestSetup.click("OK"));
		run("Perlodes-Export", 1003);

		assertEquals(0, value(Integer.class, "select count(*) from PERLA_PROBE where DATE_EXP_AUSW is not null"));
	}

	@Test
	void thePhylibExportWritesAValueWithoutDimension() throws Exception {
		// This empties the dimension of both 3001 rows, the submerse one and the flutend one.
		sql("update PERLA_MESSWERT set DIMENSION_NR=null where PROB_NR=1004 and DV_NR=3001");
		Path file = directory.resolve("phylib-without-dimension.xlsx");
		PerlaTestSetup.answer(PerlaTestSetup.click("Schließen"), PerlaTestSetup.click("Exportieren"), PerlaTestSetup.approve(file));

		run("Phylib-Export", 1004);

		try (InputStream in = Files.newInputStream(file); Workbook workbook = WorkbookFactory.create(in)) {
			// getLastRowNum is zero-based, so 5 means a header in row 0 plus the probe's five
			// values in rows 1 to 5.
			assertEquals(5, workbook.getSheet("Messwerte").getLastRowNum());
		}
	}

	@Test
	void thePhylibExportWarnsOfDuplicateTaxaAndWritesTheProbesValuesAndSite() throws Exception {
		Path file = directory.resolve("phylib.xlsx");
		// Cancelling the duplicate-taxa warning must leave both the file and the stamp unwritten.
		List<String> declined = PerlaTestSetup.answer(PerlaTestSetup.click("Schließen"), PerlaTestSetup.click("Abbrechen"));
		run("Phylib-Export", 1004);
		assertEquals(List.of("Auswertungs-Protokoll", "Warnung"), declined);
		assertFalse(Files.exists(file));
		assertNull(value(Object.class, "select DATE_EXP_AUSW from PERLA_PROBE where PROB_NR=1004"), "declining writes no stamp");

		// The second run confirms the warning with Exportieren and saves the file.
		PerlaTestSetup.answer(PerlaTestSetup.click("Schließen"), PerlaTestSetup.click("Exportieren"), PerlaTestSetup.approve(file));
		run("Phylib-Export", 1004);

		assertEquals(5, value(Integer.class, "select ANZAHL_TAXA_GES_EXP_AUSW from PERLA_PROBE where PROB_NR=1004"));
		try (InputStream in = Files.newInputStream(file); Workbook workbook = WorkbookFactory.create(in)) {
			assertEquals(5, workbook.getSheet("Messwerte").getLastRowNum(), "the probe's five values");
			// Row 0 is the header, so row 1 is site BW-001 of point 100 together with its physio
			// values.
			assertEquals("[BW-001, 5.5, 0.4, 2]", texts(workbook.getSheet("Messstellen").getRow(1)).toString());
		}
	}

	private static List<String> texts(Row row) {
		List<String> texts = new ArrayList<>();
		// Row.forEach visits only cells that were created, so a blank cell adds no entry.
		row.forEach(cell -> texts.add(cell.toString()));
		return texts;
	}

	@Test
	void thePerlodesImportTakesTheResultsOfExportedUnchangedProbesOnly() throws Exception {
		// Probes 1001 and 1002 are marked as exported with 2 taxa; the extra value added to 1002
		// gives it 3, so its list has changed since the export.
		sql("update PERLA_PROBE set DATE_EXP_AUSW=current_timestamp, ANZAHL_TAXA_GES_EXP_AUSW=2 where PROB_NR in (1001, 1002)");
		sql("insert into PERLA_MESSWERT (PROB_NR, DV_NR, NEW_TAXA, DIMENSION_NR, MESSWERT) values (1002, 1002, false, 1, 2)");
		Path file = directory.resolve("perlodes.xlsx");
		// The rows are 1001 (exported and unchanged), 1002 (changed), 1003 (never exported) and
		// 9999 (unknown); a null note creates no cell.
		writeXlsx(file, new Object[][] { { "PROB_NR", "SW_VERSION", "OEKO_ZUSTANDSKLASSE", "SAPROBIE_INDEX", "HINWEISE" },
				{ "1001", "Perlodes Online 5.0", 2, 2.05, "Typ 9" }, { "1002", "Perlodes Online 5.0", 3, 2.3, null },
				{ "1003", "Perlodes Online 5.0", 3, 2.3, null }, { "9999", "Perlodes Online 5.0", 1, 1.5, null } });
		List<String> notes = new ArrayList<>();
		// The import dialog is opened, the file is chosen and confirmed, and finally the result
		// dialog is closed after its HINWEISE column has been read into notes, one entry per file
		// row.
		PerlaTestSetup.answer(PerlaTestSetup.click("Perlodes-Ergebnisse importieren..."), PerlaTestSetup.approve(file), PerlaTestSetup.click("OK"),
				closeReading("Perlodes-Import", "HINWEISE", notes));
		// The ZOO detail is opened before the import, so that its model can be checked afterwards.
		SwingUtilities.invokeAndWait(() -> probes.openDetail("ZOO", true));

		run("Perlodes-Import", 1001);

		assertEquals("Typ 9", notes.get(0));
		assertTrue(notes.get(1).contains("Probe 1002: die Taxaliste wurde seit dem Export am"), notes.get(1));
		assertEquals("Probe 1003 wurde nicht zur Auswertung exportiert.", notes.get(2));
		assertEquals("Probe 9999 ist in PERLA nicht vorhanden.", notes.get(3));
		assertEquals(2.05, value(Double.class, "select SAPROBIE_INDEX from PERLA_PROBE_AUSW where PROB_NR=1001"));
		// Only 1001 is stored: one result row for the four file rows.
		assertEquals(1, value(Integer.class, "select count(*) from PERLA_PROBE_AUSW"));
		ViewModel result = ViewPanels.getDetail(probes, "ZOO").getViewModel();
		assertEquals("Perlodes Online 5.0", ViewModels.getValueAt(result, 0, "SW_VERSION"), "the probe's result tab shows the result");
	}

	@Test
	void theHmwbImportRefusesUnknownColumnsAndLeavesIgnoredOnesOut() throws Exception {
		sql("update PERLA_PROBE set DATE_EXP_AUSW=current_timestamp, ANZAHL_TAXA_GES_EXP_AUSW=2 where PROB_NR=1001");
		Path unknown = directory.resolve("hmwb-unknown.xlsx");
		// GUETE is a column the import does not know, so this file has to be refused.
		writeXlsx(unknown, new Object[][] { { "PROBE_ID", "OEKO_ZUSTANDSKLASSE", "GUETE" }, { "1001", 4, 1 } });
		Path file = directory.resolve("hmwb.xlsx");
		writeXlsx(file, new Object[][] { { "PROBE_ID", "OEKO_ZUSTANDSKLASSE", "DEGRADATION_KLASSE", "MST_ID", "AD_ABD_ANTEIL_X" },
				{ "1001", 4, 3, "BW-001", 0.5 } });
		List<String> failures = new ArrayList<>();
		// The first file ends in the Fehler dialog, whose text components are read into failures;
		// the second is imported, and its result dialog is closed without being read.
		PerlaTestSetup.answer(PerlaTestSetup.click("HMWB-Ergebnisse importieren..."), PerlaTestSetup.approve(unknown), closeReading("Fehler", null, failures),
				PerlaTestSetup.click("HMWB-Ergebnisse importieren..."), PerlaTestSetup.approve(file), PerlaTestSetup.click("OK"),
				closeReading("Perlodes-Import", null, null));

		run("Perlodes-Import", 1001);

		assertTrue(failures.get(0).contains("Die Datei enthält unbekannte Spalten: GUETE"), failures::toString);
		assertEquals(3, value(Integer.class, "select DEGRADATION_KLASSE from PERLA_PROBE_AUSW where PROB_NR=1001"));
		assertEquals(4, value(Integer.class, "select OEKO_ZUSTANDSKLASSE from PERLA_PROBE_AUSW where PROB_NR=1001"));
	}

	@Test
	void thePhylibImportStoresTheResultsOfTheExportedProbeUnderItsSite() throws Exception {
		// Only 1004 is marked as exported, so the second file row, for 1001, has to be reported
		// and not stored.
		sql("update PERLA_PROBE set DATE_EXP_AUSW=current_timestamp, ANZAHL_TAXA_GES_EXP_AUSW=5 where PROB_NR=1004");
		Path file = directory.resolve("phylib-result.xlsx");
		writeXlsx(file, new Object[][] { { "PROBE_ID", "MST_ID", "OEKO_ZUSTANDSKLASSE", "EQR_MP", "EQR_DIA" }, { "1004/1717228800000", "BW-001", 2, 0.61, 0.55 },
				{ "1001/1717228800000", "BW-001", 3, 0.4, 0.3 } });
		List<String> notes = new ArrayList<>();
		PerlaTestSetup.answer(PerlaTestSetup.click("Phylib-Ergebnisse importieren..."), PerlaTestSetup.approve(file), PerlaTestSetup.click("OK"),
				closeReading("Phylib-Import", "HINWEISE", notes));
		SwingUtilities.invokeAndWait(() -> probes.openDetail("MP_FL_RESULT", true));

		run("Phylib-Import", 1004);

		// The first row, for 1004, has no note.
		assertEquals(Arrays.asList(null, "Probe 1001/1717228800000 wurde nicht zur Auswertung exportiert."), notes);
		assertEquals("BW-001", value(String.class, "select MST_ID from PERLA_WBT_ERGEBNIS_FL where PROB_NR=1004"));
		assertEquals(0.61, value(Double.class, "select EQR_MP from PERLA_WBT_ERGEBNIS_FL where PROB_NR=1004"));
		// One result row, the one stored for 1004 under its site BW-001.
		assertEquals(1, value(Integer.class, "select count(*) from PERLA_WBT_ERGEBNIS_FL"));
		ViewModel result = ViewPanels.getDetail(probes, "MP_FL_RESULT").getViewModel();
		assertEquals(2, ViewModels.getValueAt(result, 0, "OEKO_ZUSTANDSKLASSE", Integer.class), "the probe's result tab shows the result");
	}

	private static void writeXlsx(Path file, Object[][] rows) throws Exception {
		// Writes one sheet, Ergebnisse; the output stream is closed first and the workbook after
		// it.
		try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
			Sheet sheet = workbook.createSheet("Ergebnisse");
			for (int row = 0; row < rows.length; row++) {
				Row line = sheet.createRow(row);
				for (int column = 0; column < rows[row].length; column++) {
					Object value = rows[row][column];
					// Numbers become numeric cells and everything else becomes a text cell; a null
					// value leaves the cell uncreated.
					if (value instanceof Number) {
						line.createCell(column).setCellValue(((Number) value).doubleValue());
					} else if (value != null) {
						line.createCell(column).setCellValue(value.toString());
					}
				}
			}
			workbook.write(out);
		}
	}

	/** Closes the dialog of the title, first reading the column of its table (or its text areas when column is null) into values. */
	private static Function<Dialog, Runnable> closeReading(String title, String column, List<String> values) {
		// A dialog with any other title gets null, so answer keeps waiting for the right one; the
		// returned task runs on the event dispatch thread.
		return dialog -> !title.equals(dialog.getTitle()) ? null : () -> {
			if (values != null && column != null) {
				JTable table = PerlaTestSetup.find(dialog, JTable.class).get(0);
				// The column is looked up by name through ViewModel.findColumn, and the value of
				// each model row is collected in row order.
				int index = table.getModel() instanceof ViewModel ? ((ViewModel) table.getModel()).findColumn(column) : -1;
				for (int row = 0; row < table.getModel().getRowCount(); row++) {
					values.add((String) table.getModel().getValueAt(row, index));
				}
			} else if (values != null) {
				PerlaTestSetup.find(dialog, javax.swing.text.JTextComponent.class).forEach(text -> values.add(text.getText()));
			}
			// The dialog is disposed only after its contents have been read.
			dialog.dispose();
		};
	}

}
