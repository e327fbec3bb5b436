/*
 * Exercises measured-value handling through the generated PERLA views, logged in once as the BW
 * user against a database created for the class. Before each test, insertProbes rewrites a fixed
 * set of sites, samplings, probes and measured values. Each test then edits rows through the
 * ViewModels helpers and checks stored values, which cells can be edited, the checkers' messages,
 * and what save refuses or recomputes. The two protocol tests find the PDF they produced with
 * writtenPdf, which searches the system temporary directory by file name and modification time.
 */
package perla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.xml.ws.Endpoint;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import perla.view.model.NewTaxonModel;
import perla.view.panel.cmd.CmdPanelPdfPhysFl;
import perla.view.valueChecker.MesswertChecker;
import perla.view.valueChecker.TaxonNotNullValueChecker;
import xcnf.basicPackage.UserErrorException;
import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;

/** Measured-value editing, the checks on probes, values and documents, and the physiography PDFs. */
@Timeout(value = 90, unit = TimeUnit.SECONDS)
class MesswertTest {

	/**
	 * Static, so the whole class shares one directory, and the database created in createDatabase
	 * lives in it.
	 */
	@TempDir
	static Path directory;

	/**
	 * Sign-in service returned by the setup; stopSignIn must stop it or it outlives the class.
	 */
	private static Endpoint signIn;

	/**
	 * BW user's context, used by every SQL helper and view generator below, so BW rules apply
	 * unless a test logs in as another state.
	 */
	private static ViewContext bw;

	@BeforeAll
	static void createDatabase() throws Exception {
		// Must run before doLogin, because the login needs both the database and the sign-in
		// service.
		signIn = PerlaTestSetup.createDatabaseAndSignIn(directory);
		bw = XLogin.doLogin(0, "perla-bw", "perla");
	}

	@AfterAll
	static void stopSignIn() {
		signIn.stop();
		// Clears the properties the setup and the blank-protocol test set, so later test classes
		// do not inherit this class's user.
		Stream.of("xcnf.auth.wsdl", "xcnf.user").forEach(System::clearProperty);
	}

	/**
	 * Site 100 at flowing water with MZB probe 1 (per m², 2 m², two taxa counted) and ZP probe 2;
	 * site 200 at standing water with MZB probe 3 (counted values, no area).
	 */
	@BeforeEach
	void insertProbes() throws Exception {
		// Empties every table the tests touch, including the documents one, so a row saved by one
		// test cannot show up in the next.
		PerlaTestSetup.deleteFrom(bw, "PERLA_EXPORT", "PERLA_AUFTRAG", "PERLA_MST", "PERLA_PN", "PERLA_PHYSIO_FL", "PERLA_PROBE", "PERLA_MESSWERT",
				"PERLA_ZT_PROBE_DOCUMENT");
		sql("insert into PERLA_EXPORT (EXPORT_NR, NAME) values (1, 'Neckar')");
		sql("insert into PERLA_AUFTRAG (AUFTRAG_NR, EXPORT_NR, AUFTRAG) values (10, 1, 'Neckar 2024')");
		// MST_TYP 1 marks site 100 as flowing water and 2 marks site 200 as standing water; the
		// checker and save rules below depend on this.
		sql("insert into PERLA_MST (EXPORT_NR, MST_NR, GCODE, MST_TYP) values (1, 100, 'BW-FL', 1), (1, 200, 'BW-ST', 2)");
		sql("insert into PERLA_PN (PN_NR, EXPORT_NR, MST_NR, PN_DATUM, PNST, TEILBEREICH) values "
				+ "(1000, 1, 100, timestamp '2024-06-01 00:00:00', 'Brücke', null), (2000, 1, 200, null, null, 'Ostufer')");
		sql("insert into PERLA_PHYSIO_FL (PN_NR, GEWAESSERBREITE, WASSERTIEFE, BESCHATTUNG, BEMERKUNG) values (1000, 4.5, 0.3, 2, 'klar')");
		// Probe 1 has 2 m² of sampled area while probes 2 and 3 have none; probe 3 will need one
		// as soon as its original value is saved.
		sql("insert into PERLA_PROBE (PROB_NR, AUFTRAG_NR, PN_NR, BIOK_NR, DIMENSION_NR, BEPROBTE_FLAECHE) values "
				+ "(1, 10, 1000, 1, 4, 2), (2, 10, 1000, 32, 6, null), (3, 10, 2000, 1, 2, null)");
		// The measured values of probe 1 are its originals divided by its 2 m² (10/2=5, 4/2=2),
		// which savingAProbeRecomputesItsMeasuredValues relies on.
		sql("insert into PERLA_MESSWERT (PROB_NR, DV_NR, DIMENSION_NR, ORIGINAL, MESSWERT, BEARBEITER) values "
				+ "(1, 1001, 4, 10, 5, 1), (1, 1002, 4, 4, 2, 2), (3, 1001, 2, 3, 3, 1)");
	}

	@AfterEach
	void disposeWindows() throws Exception {
		PerlaTestSetup.disposeWindows();
	}

	private static void sql(String sql, Object... params) throws Exception {
		SqlExecutor.executeCmd(bw, sql, params);
	}

	/**
	 * Returns null when the query yields no row, so assertions can compare against null directly.
	 */
	private static <T> T value(Class<T> type, String sql, Object... params) throws Exception {
		return SqlExecutor.selectOptionalValue(bw, sql, type, params).orElse(null);
	}

	/** The probe view's panel (not built) showing the probes, with the user's rights. */
	private static ViewPanel probes(String where) {
		// The panel is generated but not initialised; its model and link descriptions are enough
		// for the detail views.
		return ViewPanelGenerator.generator(bw).viewName("PERLA_PROBE").where(where).generateViewPanel();
	}

	/** The taxa of the probes' rows in the link's edit view. */
	private static ViewModel taxa(ViewPanel probes, String link, int... probeRows) throws Exception {
		// Builds the link's edit view as a detail of the probe panel; the master rows must be set
		// before refresh, or the view loads the wrong probes.
		ViewModel taxa = ViewPanelGenerator.generator(bw).master(probes, probes.getLinkDesc(link)).generateViewPanel().getViewModel();
		taxa.setMasterRows(probeRows);
		taxa.refresh(null);
		return taxa;
	}

	private static Object at(ViewModel model, int row, String column) {
		return ViewModels.getValueAt(model, row, column);
	}

	private static boolean editable(ViewModel model, int row, String column) {
		return model.isCellEditable(row, ViewModels.findColumn(model, column));
	}

	@Test
	void aNewTaxonRowTakesTheEditorAboveAndFollowsTheTaxonBiocomponentAndDimension() throws Exception {
		ViewPanel probes = probes("PROB_NR in (1, 2)");
		ViewModel mzb = taxa(probes, "PERLA_MESSWERT_EDIT_MZB", 0);

		// Probe 1 already has two taxon rows (0 and 1), so the new row gets index 2.
		int row = mzb.insertRow();

		assertEquals(2, row);
		// The editor 2 is copied from row 1, the row holding DV_NR 1002; the other values come
		// from probe 1 and its flowing-water site.
		assertEquals(Arrays.asList(1L, 1, 1, 4, 2), Arrays.asList(at(mzb, row, "PROB_NR"), at(mzb, row, "M_BIOKOMPONENTE"), at(mzb, row, "MST_TYP"),
				at(mzb, row, "DIMENSION_NR"), at(mzb, row, "BEARBEITER")), "probe, its biocomponents, site type and dimension, and the editor of the row above");
		assertTrue(editable(mzb, row, "FROM_TAXA"));
		assertFalse(editable(mzb, row, "DIMENSION_NR"), "nothing but the taxon while no taxon is chosen");
		// Choosing the taxon fills in the free-text and group columns, here "-" and 0.
		ViewModels.setValueAt(mzb, 1001, row, "DV_NR");
		assertEquals(Arrays.asList("-", 0), Arrays.asList(at(mzb, row, "FREITEXT_TAXON"), at(mzb, row, "NR")));
		// Switching the biocomponent to 4 drops dimension 4 and opens the dimension cell for a new
		// choice.
		ViewModels.setValueAt(mzb, 4, row, "BIOKOMPONENTE_NR");
		assertNull(at(mzb, row, "DIMENSION_NR"), "dimension 4 serves no diatoms");
		assertTrue(editable(mzb, row, "DIMENSION_NR"));
		ViewModels.setValueAt(mzb, 14, row, "DIMENSION_NR");
		// Dimension 14 at a BW flowing-water site refuses 0 on a new row just as on a stored one.
		assertEquals("Messwert darf nicht 0 sein.", assertThrows(IllegalArgumentException.class, () -> ViewModels.setValueAt(mzb, "0", row, "MESSWERT")).getMessage(),
				"diatoms at BW flowing water, as on a stored row");
		ViewModels.setValueAt(mzb, 30d, row, "MESSWERT");
		ViewModels.setValueAt(mzb, 13, row, "DIMENSION_NR");
		assertNull(at(mzb, row, "MESSWERT"), "another dimension clears the value");
		// Marking the taxon as new clears the free text and then requires it.
		ViewModels.setValueAt(mzb, true, row, "NEW_TAXA");
		assertNull(at(mzb, row, "FREITEXT_TAXON"));
		assertTrue(((NewTaxonModel) mzb.getBaseModel()).isNotNull(row, ViewModels.findColumn(mzb, "FREITEXT_TAXON")));
		ViewModels.setValueAt(mzb, "Bemerkt", row, "BEMERKUNGEN");
		assertEquals("Bemerkt", at(mzb, row, "BEMERKUNGEN_DUPL"));

		// Row 0 of the probe panel is the MZB probe 1, so its zooplankton view is empty.
		assertEquals(0, taxa(probes, "PERLA_MESSWERT_EDIT_ZP", 0).getRowCount(), "the MZB probe's taxa are no zooplankton rows");
		ViewModel zp = taxa(probes, "PERLA_MESSWERT_EDIT_ZP", 1);
		int zpRow = zp.insertRow();
		ViewModels.setValueAt(zp, 5001, zpRow, "DV_NR");
		assertEquals(1, at(zp, zpRow, "NR"), "the zoo group of the taxon");
		// Form 256 and then 16; after form 16 the dimension is cleared.
		ViewModels.setValueAt(zp, 256, zpRow, "FORM_NR");
		ViewModels.setValueAt(zp, 16, zpRow, "FORM_NR");
		assertNull(at(zp, zpRow, "DIMENSION_NR"), "resting stages have no dimension of their own");

		// With two master rows no probe is defined, and insertRow returns -1.
		assertEquals(-1, taxa(probes, "PERLA_MESSWERT_EDIT_MZB", 0, 1).insertRow(), "a new taxon needs one probe");
	}

	@Test
	void aValueOutsideItsDimensionIsRefusedWithTheCheckersMessage() throws Exception {
		// Probe 3 uses dimension 2, whose range the message gives as 0 to 7.
		ViewModel taxa = taxa(probes("PROB_NR=3"), "PERLA_MESSWERT_EDIT_MZB", 0);

		Executable eight = () -> ViewModels.setValueAt(taxa, "8", 0, "MESSWERT");
		assertEquals("Messwert muss zwischen 0 und 7 liegen", assertThrows(IllegalArgumentException.class, eight).getMessage());
		ViewModels.setValueAt(taxa, "6", 0, "MESSWERT");
		// The accepted string "6" is stored as a Double.
		assertEquals(6d, at(taxa, 0, "MESSWERT"));
		assertEquals("Es wurde kein Taxon angegeben !",
				assertThrows(IllegalArgumentException.class, () -> ViewModels.setValueAt(taxa, null, 0, "DV_NR")).getMessage());
	}

	@Test
	void theCheckersRulesFollowDimensionStateAndWater() throws Exception {
		// Both probes are master rows, so each is looked up by PROB_NR instead of being assumed at
		// a fixed index.
		ViewModel taxa = taxa(probes("PROB_NR in (1, 3)"), "PERLA_MESSWERT_EDIT_MZB", 0, 1);
		int flowing = ViewModels.findRowByStringValue(taxa, "PROB_NR", "1");
		int standing = ViewModels.findRowByStringValue(taxa, "PROB_NR", "3");
		MesswertChecker checker = new MesswertChecker();
		// Points the checker at the DIMENSION_NR column, which the loop rewrites before each
		// check.
		checker.setParams("DIMENSION_NR");
		// Second context for the BY rules, which differ from BW for dimensions 3 and 14.
		ViewContext by = XLogin.doLogin(0, "perla-by", "perla");
		// Example: dimension 3 with value 0 at BW fails with range 1 to 5, while BY accepts it and
		// gives its range as 0 to 5; dimension 14 refuses 0 only at BW flowing water.
		String[][] cases = { // dimension, value, row (f/s), state, message ("" accepted)
				{ "1", "3,5", "f", "BW", "" }, { "4", "0", "f", "BW", "Messwert muss größer 0 sein" }, { "2", "2.5", "f", "BW", "es sind nur ganze Zahlen erlaubt" },
				{ "2", "0", "f", "BW", "" }, { "3", "0", "f", "BW", "Messwert muss zwischen 1 und 5 liegen" }, { "3", "0", "f", "BY", "" },
				{ "3", "6", "f", "BY", "Messwert muss zwischen 0 und 5 liegen" }, { "13", "100,5", "f", "BW", "Messwert muss zwischen 0 und 100% liegen" },
				{ "14", "0", "f", "BW", "Messwert darf nicht 0 sein." }, { "14", "0", "s", "BW", "" }, { "14", "0", "f", "BY", "" },
				{ "5", "-1", "f", "BW", "" }, { "2", "x", "f", "BW", "Messwert ist keine gültige Zahl: x" } };
		for (String[] test : cases) {
			int row = "f".equals(test[2]) ? flowing : standing;
			// The dimension is written into the chosen row before checking, because the checker's
			// rules follow it.
			taxa.setValue(Integer.valueOf(test[0]), row, ViewModels.findColumn(taxa, "DIMENSION_NR"));
			ViewContext context = "BW".equals(test[3]) ? bw : by;
			if (test[4].isEmpty()) {
				// An accepted value comes back unchanged as the same string, including the comma
				// decimal "3,5".
				assertEquals(test[1], checker.checkValue(context, test[1], taxa, row, 0), String.join(" ", test));
			} else {
				// Each case's fields are joined into the failure message, so a failing case shows
				// which row of the table broke.
				assertEquals(test[4], assertThrows(Exception.class, () -> checker.checkValue(context, test[1], taxa, row, 0)).getMessage(), String.join(" ", test));
			}
		}
		// A null value passes without any check and returns null.
		assertNull(checker.checkValue(bw, null, taxa, flowing, 0), "no value, nothing to check");
		assertEquals("", new TaxonNotNullValueChecker().checkValue(bw, "", taxa, 0, 0));
	}

	@Test
	void aProbeWithOriginalValuesNeedsASampledAreaToBeSaved() throws Exception {
		ViewModel probes = probes("PROB_NR in (2, 3)").getViewModel();
		int standing = ViewModels.findRowByStringValue(probes, "PROB_NR", "3");
		// Probe 3 holds an original value, so an area of 0 must be refused when it is saved.
		ViewModels.setValueAt(probes, 0d, standing, "BEPROBTE_FLAECHE");

		UserErrorException refused = assertThrows(UserErrorException.class, () -> probes.save(true));
		// For standing water the message names the site code and the part of the water
		// (TEILBEREICH); probe 2 has no values and passes without an area.
		assertEquals("\nMst-Code: BW-ST; Teilbereich: Ostufer: Die beprobte Fläche [m²] darf nicht 0 sein", refused.getMessage(),
				"probe 2 without original values may go without an area");
		ViewModels.setValueAt(probes, 1.5, standing, "BEPROBTE_FLAECHE");
		probes.save(true);
		assertEquals(1.5, value(Double.class, "select BEPROBTE_FLAECHE from PERLA_PROBE where PROB_NR=3"));

		ViewModel flowing = probes("PROB_NR=1").getViewModel();
		// A null area is refused like 0; for flowing water the message names the sampling place
		// (PNST) instead.
		ViewModels.setValueAt(flowing, null, 0, "BEPROBTE_FLAECHE");
		assertEquals("\nMst-Code: BW-FL; Probestelle: Brücke: Die beprobte Fläche [m²] darf nicht 0 sein",
				assertThrows(UserErrorException.class, () -> flowing.save(true)).getMessage());
	}

	@Test
	void savingAProbeRecomputesItsMeasuredValues() throws Exception {
		ViewModel probes = probes("PROB_NR=1").getViewModel();
		// Doubling the area from 2 to 4 m² changes the stored values of probe 1 when it is saved.
		ViewModels.setValueAt(probes, 4d, 0, "BEPROBTE_FLAECHE");

		probes.save(true);

		assertNotEquals(Arrays.asList(5d, 2d), SqlExecutor.selectList(bw, "select MESSWERT from PERLA_MESSWERT where PROB_NR=1 order by DV_NR", Double.class),
				"recomputed for the new area");
		// Probe 3 was not saved, so its value 3 stays.
		assertEquals(3d, value(Double.class, "select MESSWERT from PERLA_MESSWERT where PROB_NR=3"), "other probes stay");
	}

	@Test
	void aDocumentOfTypeOtherNeedsARemark() throws Exception {
		// One-element array so the lambda run on the Swing thread can hand the panel back.
		ViewPanel[] panel = new ViewPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = ViewPanelGenerator.generator(bw).viewName("PERLA_ZT_PROBE_DOCUMENT").generateViewPanel();
			panel[0].init();
		});
		ViewModel documents = panel[0].getViewModel();
		int row = documents.insertRow();
		ViewModels.setValueAt(documents, "foto1", row, "DOCUMENT_ID");
		ViewModels.setValueAt(documents, 1L, row, "PROB_NR");
		// Annotation type 7 is the one the refusal message names "Sonstiges".
		ViewModels.setValueAt(documents, 7, row, "DOCUMENT_ANNOTATION_NR");

		assertEquals("\nDie Bemerkung darf nicht leer sein, wenn der Typ \"Sonstiges\" ausgewählt wurde.",
				assertThrows(UserErrorException.class, () -> documents.save(true)).getMessage());
		ViewModels.setValueAt(documents, "Ufer", row, "BEMERKUNG");
		documents.save(true);
		assertEquals("Ufer", value(String.class, "select BEMERKUNG from PERLA_ZT_PROBE_DOCUMENT where DOCUMENT_ID='foto1'"));
		// Finds the context menu entry by its text; orElseThrow fails the test if the entry is
		// missing.
		JMenuItem browse = PerlaTestSetup.find(((SimpleViewPanel) panel[0]).getContextMenu(), JMenuItem.class).stream()
				.filter(item -> "Dokument anzeigen".equals(item.getText())).findFirst().orElseThrow();
		assertFalse(browse.isEnabled(), "PERLA browses no documents");
	}

	@Test
	void theSiteProtocolIsTheTemplateFilledWithTheSelectedSite() throws Exception {
		ViewPanel[] panel = new ViewPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = ViewPanelGenerator.generator(bw).viewName("PERLA_PHYSIOGRAFIE_FL").generateViewPanel();
			panel[0].init();
			panel[0].start();
			// With no row selected, createPdf has no site to fill in and returns null.
			panel[0].getJTable().clearSelection();
		});
		CmdPanelPdfPhysFl cmdPanel = PerlaTestSetup.find((Container) panel[0].getComponent(), CmdPanelPdfPhysFl.class).get(0);
		assertNull(cmdPanel.createPdf(), "no site selected, no protocol");

		SwingUtilities.invokeAndWait(() -> panel[0].setRowSelection(0));
		// Row 0 is site 100's sampling, so the file name starts with the site number.
		Path pdf = writtenPdf("Phys_FG_100 - ", cmdPanel::createPdf);

		try (PDDocument document = Loader.loadPDF(pdf.toFile())) {
			PDAcroForm form = document.getDocumentCatalog().getAcroForm();
			// The form shows the sampling timestamp 2024-06-01 formatted as 01.06.2024.
			assertEquals(Arrays.asList("BW-FL", "100", "01.06.2024", "4.5", "klar"), Stream.of("GCODE", "MST_NR", "PN_DATUM", "GEWAESSERBREITE", "BEMERKUNG")
					.map(field -> form.getField(field).getValueAsString()).collect(Collectors.toList()));
		}
	}

	@Test
	void theBlankProtocolIsTheEmptyTemplateInBavariaAndTheEmptyFormElsewhere() throws Exception {
		// The singleton's init logs in as the user named by xcnf.user, so each property change
		// needs another init.
		PERLA perla = PERLA.getSingleton();
		System.setProperty("xcnf.user", "perla-by");
		perla.init();
		// For BY the blank protocol is the template itself, with its width field empty.
		Path blank = writtenPdf("Phys_FG_blanko - ", perla::openBlankoFlPhysiografieprotokoll);
		try (PDDocument document = Loader.loadPDF(blank.toFile())) {
			assertEquals("", document.getDocumentCatalog().getAcroForm().getField("GEWAESSERBREITE").getValueAsString());
		}

		System.setProperty("xcnf.user", "perla-bw");
		perla.init();
		// The BW call runs on the Swing thread, and any checked exception is wrapped because
		// Runnable cannot throw one.
		writtenPdf("Physiografie", () -> SwingUtilities.invokeAndWait(() -> {
				try {
					perla.openBlankoFlPhysiografieprotokoll();
				} catch (Exception failure) {
					throw new IllegalStateException(failure);
				}
			}));
	}

	/**
	 * Unlike Runnable, this lets the writing throw checked exceptions.
	 */
	private interface Writing {
		void write() throws Exception;
	}

	/**
	 * The PDF the writing wrote: the newest file of the temporary directory (or a directory in it)
	 * starting with prefix. A machine without a PDF viewer reports the file it could not show.
	 */
	private static Path writtenPdf(String prefix, Writing writing) throws Exception {
		// The one-second margin still counts a file whose timestamp is a little before the call,
		// for example where the file system rounds times down.
		long start = System.currentTimeMillis() - 1000;
		try {
			writing.write();
		} catch (Exception notShown) {
			String message = String.valueOf(notShown.getMessage()) + notShown.getCause();
			assertTrue(message.contains("kann aber nicht angezeigt werden"), message);
		}
		// Depth 2 covers the temporary directory and the directories directly inside it.
		try (Stream<Path> files = Files.find(Path.of(System.getProperty("java.io.tmpdir")), 2,
				(file, attributes) -> file.getFileName().toString().startsWith(prefix) && file.toString().endsWith(".pdf")
						&& attributes.lastModifiedTime().toMillis() >= start)) {
			// The newest matching file wins; if there is none, orElseThrow fails the test.
			Path written = files.max(Comparator.comparing(file -> file.toFile().lastModified())).orElseThrow();
			written.toFile().deleteOnExit();
			return written;
		}
	}

}
