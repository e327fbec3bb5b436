/*
 * Drives the order export and import and the image zip export and import through the order view's
 * buttons and PERLA's import methods, as the BW user. Before each test, the singleton logs in
 * again, the order tables are emptied, and order 4711 is inserted with sampling, probe, value,
 * result and two document files. The order is then remembered and opened, so the order view is the
 * first desktop frame. Dialogs are answered by handlers queued with PerlaTestSetup.answer before
 * the action that opens them. The implementation.version property sets the version written into an
 * export and is reset after each test.
 */
package perla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import wfis.perla.ImportedExport;
import wfis.perla.view.panel.PerlaZtProbeDocumentViewPanel;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanels;

/** The order file (XDE) and image zip jobs of the order view, through its buttons and PERLA's imports. */
class OrderTransferTest {

	/**
	 * One application instance shared by all tests; openOrders calls init again before each one.
	 */
	private static final PERLA PERLA_APP = PERLA.getSingleton();

	/**
	 * Emptied before each test, and again in the round-trip test to prove the import restores the
	 * order.
	 */
	private static final String[] ORDER_TABLES = { "PERLA_EXPORT", "PERLA_AUFTRAG", "PERLA_MST", "PERLA_PN", "PERLA_PROBE", "PERLA_MESSWERT",
			"PERLA_PROBE_AUSW", "PERLA_ZT_PROBE_DOCUMENT", "PERLA_PHYSIO_FL" };

	@TempDir
	static Path directory;

	private static Endpoint signIn;

	private ViewContext context;

	@BeforeAll
	static void createDatabase() throws Exception {
		signIn = PerlaTestSetup.createDatabaseAndSignIn(directory);
		// The documents and other user files go under the temporary directory, so the tests touch
		// no real user home.
		System.setProperty("perla.userhome", directory.resolve("home").toString());
		System.setProperty("xcnf.user", "perla-bw");
	}

	@AfterAll
	static void stopSignIn() {
		signIn.stop();
		Stream.of("xcnf.auth.wsdl", "perla.userhome", "xcnf.user").forEach(System::clearProperty);
	}

	@BeforeEach
	void openOrders() throws Exception {
		// init must come before getViewContext; setMostRecentPerlaExport must come before open, so
		// that open shows order 4711.
		PERLA_APP.init();
		context = PERLA_APP.getViewContext();
		PerlaTestSetup.deleteFrom(context, ORDER_TABLES);
		insertOrder(4711L, "Neckar", 10L);
		PERLA_APP.setMostRecentPerlaExport(4711L);
		PERLA_APP.open();
	}

	@AfterEach
	void disposeWindows() throws Exception {
		// Resets the version changed by exportOrder, so later exports are written as SNAPSHOT
		// again.
		System.setProperty("implementation.version", "SNAPSHOT");
		PerlaTestSetup.disposeWindows();
	}

	/** An order with a site, a sampling with its flowing-water physiography, a probe with a measured value, a result and two documents. */
	private void insertOrder(long exportNr, String name, long nr) throws Exception {
		// The number nr serves as order, sampling, probe and value key; nr 10 gives site code G10
		// and documents D10a and D10b.
		SqlExecutor.executeCmd(context, "insert into PERLA_EXPORT(EXPORT_NR,NAME) values (?,?)", exportNr, name);
		SqlExecutor.executeCmd(context, "insert into PERLA_AUFTRAG(AUFTRAG_NR,EXPORT_NR,AUFTRAG) values (?,?,?)", nr, exportNr, name + " 2024");
		SqlExecutor.executeCmd(context, "insert into PERLA_MST(EXPORT_NR,MST_NR,GCODE,MST_TYP) values (?,1,?,1)", exportNr, "G" + nr);
		SqlExecutor.executeCmd(context, "insert into PERLA_PN(PN_NR,EXPORT_NR,MST_NR,PNST) values (?,?,1,'oben')", nr, exportNr);
		SqlExecutor.executeCmd(context, "insert into PERLA_PHYSIO_FL(PN_NR,GEWAESSERBREITE) values (?,3.5)", nr);
		SqlExecutor.executeCmd(context, "insert into PERLA_PROBE(PROB_NR,AUFTRAG_NR,PN_NR,BIOK_NR,BEPROBTE_FLAECHE) values (?,?,?,3,1.25)", nr, nr, nr);
		SqlExecutor.executeCmd(context, "insert into PERLA_MESSWERT(MW_NR,PROB_NR,DV_NR,DIMENSION_NR,MESSWERT) values (?,?,1001,1,17)", nr, nr);
		SqlExecutor.executeCmd(context, "insert into PERLA_PROBE_AUSW(PROB_NR,SW_VERSION,SAPROBIE_INDEX) values (?,'Perlodes Online 5',2.1)", nr);
		for (String document : List.of("D" + nr + "a", "D" + nr + "b")) {
			// Each document is written as a real file whose file URI is stored, so the image
			// export has something to zip.
			Path file = PerlaZtProbeDocumentViewPanel.getPathToDocumentDirectory().resolve(document);
			Files.createDirectories(file.getParent());
			Files.writeString(file, "Bild " + document);
			SqlExecutor.executeCmd(context, "insert into PERLA_ZT_PROBE_DOCUMENT(DOCUMENT_ID,PROB_NR,DOCUMENT_URL,IMPORT_FILENAME) values (?,?,?,?)",
					document, nr, file.toUri().toString(), document + ".jpg");
		}
	}

	private ViewFrame orders() {
		// open() leaves the order view as the first frame of the desktop.
		return (ViewFrame) PERLA_APP.getWorkspaceManager().getDesktop().getAllFrames()[0];
	}

	/** Selects the order rows and clicks the order view's button whose text starts so. */
	private void click(String text, int... rows) throws Exception {
		ViewFrame orders = orders();
		// Rows are selected on the Swing thread before the click; get() fails if no button text
		// starts with the prefix.
		SwingUtilities.invokeAndWait(() -> {
			orders.getViewPanel().getJTable().clearSelection();
			Arrays.stream(rows).forEach(row -> orders.getViewPanel().getJTable().addRowSelectionInterval(row, row));
			PerlaTestSetup.find(orders, AbstractButton.class).stream().filter(button -> button.getText().startsWith(text)).findFirst().get().doClick();
		});
	}

	private Path exportOrder(String version) throws Exception {
		// The export stamps this version into the file, which the import later compares with the
		// running version.
		System.setProperty("implementation.version", version);
		Path file = directory.resolve("Neckar-" + version + ".xde");
		// Approves the file chooser with the path, so the export writes exactly this file.
		PerlaTestSetup.answer(PerlaTestSetup.approve(file));
		click("<html><center>Auftragsdaten<br>exportieren", 0);
		return file;
	}

	private String nameOf(long exportNr) throws Exception {
		return SqlExecutor.selectSingleValue(context, "select NAME from PERLA_EXPORT where EXPORT_NR=?", String.class, exportNr);
	}

	@Test
	void anExportedOrderComesBackWithItsProbesAfterItWasDeleted() throws Exception {
		Path file = exportOrder("SNAPSHOT");
		PerlaTestSetup.deleteFrom(context, ORDER_TABLES);

		PerlaTestSetup.answer(PerlaTestSetup.approve(file));
		PERLA_APP.doImportAuftrag();

		assertEquals("Neckar", nameOf(4711L));
		assertEquals("G10", SqlExecutor.selectSingleValue(context, "select m.GCODE from PERLA_MST m join PERLA_PN pn on pn.MST_NR=m.MST_NR "
				+ "join PERLA_PROBE p on p.PN_NR=pn.PN_NR join PERLA_AUFTRAG a on a.AUFTRAG_NR=p.AUFTRAG_NR where a.EXPORT_NR=4711", String.class));
		assertEquals(17.0, SqlExecutor.selectSingleValue(context, "select MESSWERT from PERLA_MESSWERT where PROB_NR=10", Double.class));
		assertEquals(2, SqlExecutor.selectSingleValue(context, "select count(*) from PERLA_ZT_PROBE_DOCUMENT where PROB_NR=10", Integer.class));
		assertEquals(2.1, SqlExecutor.selectSingleValue(context, "select SAPROBIE_INDEX from PERLA_PROBE_AUSW where PROB_NR=10", Double.class));
		assertEquals(3.5, SqlExecutor.selectSingleValue(context, "select GEWAESSERBREITE from PERLA_PHYSIO_FL where PN_NR=10", Double.class));
		// After the import the order is remembered, selected in the order view, and its probe 10
		// is shown in the detail.
		assertEquals("4711", PERLA_APP.getMostRecentPerlaExport().get());
		assertEquals(0, orders().getViewPanel().getJTable().getSelectedRow());
		assertEquals(10L, ViewModels.getValueAt(ViewPanels.getDetail(orders().getViewPanel(), "PERLA_PROBE").getViewModel(), 0, "PROB_NR", Long.class));
	}

	@Test
	void aPresentOrderIsOverwrittenOnlyWhenConfirmedAndNeverWithAnOlderVersion() throws Exception {
		Path older = exportOrder("11.1.0");
		Path current = exportOrder("11.2.0");
		SqlExecutor.executeCmd(context, "update PERLA_EXPORT set NAME='geändert' where EXPORT_NR=4711");

		// answered records each answered dialog; the second one, titled Achtung, rejects the older
		// file, and the name stays changed.
		List<String> answered = PerlaTestSetup.answer(PerlaTestSetup.approve(older), PerlaTestSetup.click("OK"));
		PERLA_APP.doImportAuftrag();
		assertEquals("geändert", nameOf(4711L));
		assertEquals("Achtung", answered.get(1));

		// Importing the current version asks before overwriting: Abbrechen keeps the local change,
		// and Einlesen replaces it with the file's Neckar.
		PerlaTestSetup.answer(PerlaTestSetup.approve(current), PerlaTestSetup.click("Abbrechen"));
		PERLA_APP.doImportAuftrag();
		assertEquals("geändert", nameOf(4711L));

		PerlaTestSetup.answer(PerlaTestSetup.approve(current), PerlaTestSetup.click("Einlesen"));
		PERLA_APP.doImportAuftrag();
		assertEquals("Neckar", nameOf(4711L));
	}

	@Test
	void aCancelledOrderStepImportsNoData() throws Exception {
		Path file = exportOrder("SNAPSHOT");
		List<Long> dataImported = new ArrayList<>();
		// The order step sleeps until it is interrupted and then reports an
		// InterruptedIOException; importData only records calls, and the confirmations always
		// agree.
		AbstractPERLA perla = new AbstractPERLA() {
			@Override
			protected Void importAuftrag(Path importPath) throws IOException {
				try {
					// a long order step, running until it is cancelled
					Thread.sleep(30_000);
				} catch (InterruptedException cancelled) {
					throw new InterruptedIOException();
				}
				return null;
			}

			@Override
			protected Void importData(Path importPath, Long exportNr) {
				dataImported.add(exportNr);
				return null;
			}

			@Override
			protected boolean confirmOverride(ImportedExport recentImport) {
				return true;
			}

			@Override
			protected boolean confirmBackup() {
				return true;
			}

			@Override
			protected void noticeRestore() {
			}
		};
		perla.init();
		// Shares the real workspace manager so the import's dialogs and progress have a desktop.
		perla.setWorkspaceManager(PERLA_APP.getWorkspaceManager());
		// Abbrechen answers the progress dialog while the order step is sleeping, so the data step
		// must never run.
		PerlaTestSetup.answer(PerlaTestSetup.approve(file), PerlaTestSetup.click("Abbrechen"));

		SwingUtilities.invokeAndWait(() -> {
			try {
				perla.doImportAuftrag();
			} catch (IOException | SQLException failure) {
				throw new IllegalStateException(failure);
			}
		});

		assertEquals(List.of(), dataImported);
	}

	@Test
	void theImageExportDeletesTheEarlierPartsOfItsNameOnly() throws Exception {
		// The parentheses check that the name is matched literally: the .z01 part of this name is
		// deleted, while Neckar 2.zip is another name and stays.
		Path zip = directory.resolve("Neckar (2).zip");
		Path earlierPart = directory.resolve("Neckar (2).z01");
		Path otherOrder = directory.resolve("Neckar 2.zip");
		Files.writeString(earlierPart, "alt");
		Files.writeString(otherOrder, "anderer Auftrag");
		PerlaTestSetup.answer(PerlaTestSetup.approve(zip));

		click("<html><center>Bilddateien<br>exportieren", 0);

		assertTrue(Files.exists(zip));
		assertFalse(Files.exists(earlierPart));
		assertTrue(Files.exists(otherOrder));
	}

	@Test
	void theImageFilesOfAnOrderTravelAsZipAndMissingFilesStopTheExport() throws Exception {
		Path zip = directory.resolve("Neckar.zip");
		PerlaTestSetup.answer(PerlaTestSetup.approve(zip));
		click("<html><center>Bilddateien<br>exportieren", 0);
		Path documents = PerlaZtProbeDocumentViewPanel.getPathToDocumentDirectory();
		Files.delete(documents.resolve("D10a"));
		Files.delete(documents.resolve("D10b"));

		// Re-importing the zip rewrites the deleted documents with their original contents.
		PerlaTestSetup.answer(PerlaTestSetup.approve(zip));
		PERLA_APP.importDocuments();
		assertEquals("Bild D10a", Files.readString(documents.resolve("D10a")));
		assertEquals("Bild D10b", Files.readString(documents.resolve("D10b")));

		Files.delete(documents.resolve("D10a"));
		Files.delete(zip);
		// With D10a missing the export fails; the dialog is answered No and no zip may remain.
		List<String> answered = PerlaTestSetup.answer(PerlaTestSetup.click(UIManager.getString("OptionPane.noButtonText")));
		click("<html><center>Bilddateien<br>exportieren", 0);
		assertEquals(List.of("Export fehlgeschlagen"), answered);
		assertFalse(Files.exists(zip));
	}

}
