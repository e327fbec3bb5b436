/*
 * Checks PERLA's application-level behaviour: logging in as a state user by property or by the
 * state dialog, reopening the remembered order, the asterisk wildcard in a select condition,
 * backup and restore, and the version comparison of imports. All tests share one database created
 * for the class, with the user home under the temporary directory. loginAs sets xcnf.user and
 * re-initialises the singleton, so each test chooses its user first. Windows are disposed and the
 * password property is cleared after each test.
 */
package perla;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import alriren.app.ApplicationException;
import wfis.perla.ImportedExport;
import wfis.perla.Variants;
import xcnf.core.Global;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.DesktopWorkspaceManager;
import xcnf.core.util.FileTools;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.StdFunc;

class PERLATest {

	@TempDir
	static Path directory;

	private static Endpoint signIn;

	private static final PERLA PERLA_APP = PERLA.getSingleton();

	@BeforeAll
	static void createDatabase() throws Exception {
		signIn = PerlaTestSetup.createDatabaseAndSignIn(directory);
		// Backups are written to this user home and looked up there.
		System.setProperty("perla.userhome", directory.resolve("home").toString());
	}

	@AfterAll
	static void stopSignIn() {
		signIn.stop();
		Stream.of("xcnf.auth.wsdl", "perla.userhome", "xcnf.user", "xcnf.password").forEach(System::clearProperty);
	}

	@AfterEach
	void disposeWindows() throws Exception {
		// Cleared after every test so the wrong password set in one test cannot break later
		// logins.
		System.clearProperty("xcnf.password");
		PerlaTestSetup.disposeWindows();
	}

	private static void loginAs(String user) throws ApplicationException {
		System.setProperty("xcnf.user", user);
		PERLA_APP.init();
	}

	@Test
	void theStateDialogLogsInAsTheStateUserAndAWrongPasswordFails() throws Exception {
		// An empty user makes init ask for the state; the queued answer chooses BY.
		System.setProperty("xcnf.user", "");
		PerlaTestSetup.answer(PerlaTestSetup.click("BY"));
		PERLA_APP.init();
		assertEquals(Variants.Variant.BY, Variants.getVariantFor(PERLA_APP.getViewContext()));

		loginAs("perla-th");
		assertEquals(Variants.Variant.TH, Variants.getVariantFor(PERLA_APP.getViewContext()));

		// With a wrong password the next init fails with ApplicationException "Login failed".
		System.setProperty("xcnf.password", "wrong");
		assertEquals("Login failed", assertThrows(ApplicationException.class, () -> loginAs("perla-bw")).getMessage());
	}

	@Test
	void theStoredOrderReopensAtStart() throws Exception {
		loginAs("perla-bw");
		SqlExecutor.executeCmd(PERLA_APP.getViewContext(), "insert into PERLA_EXPORT(EXPORT_NR,NAME) values (?,?)", 4711L, "Neckar");
		PERLA_APP.setMostRecentPerlaExport(4711L);

		PERLA_APP.open();

		// The title joins the version (SNAPSHOT in tests) with the user.
		assertEquals("PERLA SNAPSHOT (perla-bw)", Global.getMainFrame().getTitle());
		JInternalFrame[] frames = PERLA_APP.getWorkspaceManager().getDesktop().getAllFrames();
		assertEquals(1, frames.length);
		ViewFrame orders = (ViewFrame) frames[0];
		assertEquals("Aufträge", orders.getTitle());
		assertEquals(4711L, ViewModels.getValueAt(orders.getViewPanel().getViewModel(), 0, "EXPORT_NR", Long.class));
	}

	@Test
	void anAsteriskInAQuotedValueOfTheSelectConditionIsTheWildcard() throws Exception {
		loginAs("perla-bw");
		SqlExecutor.executeCmd(PERLA_APP.getViewContext(), "insert into PERLA_EXPORT(EXPORT_NR,NAME) values (?,?),(?,?)", 4713L, "Neckar Mannheim", 4714L, "Rhein");
		PERLA_APP.open();
		// Ansicht > Aufträge
		SwingUtilities.invokeAndWait(() -> PERLA_APP.openView("PERLA_EXPORT"));
		SimpleViewPanel orders = (SimpleViewPanel) ((ViewFrame) PERLA_APP.getWorkspaceManager().getDesktop().getAllFrames()[0]).getViewPanel();

		// Types a condition with an asterisk into the first text field of the select dialog and
		// confirms it; with no text field the handler is null.
		PerlaTestSetup.answer(dialog -> PerlaTestSetup.find(dialog, JTextField.class).stream().findFirst().<Runnable>map(condition -> () -> {
			condition.setText("NAME like 'Neck*'");
			PerlaTestSetup.click("OK").apply(dialog).run();
		}).orElse(null));
		SwingUtilities.invokeAndWait(() -> orders.getStdFunc().getAction(StdFunc.ActionType.SELECT).actionPerformed(null));

		List<String> names = IntStream.range(0, orders.getViewModel().getRowCount())
				.mapToObj(row -> ViewModels.getValueAt(orders.getViewModel(), row, "NAME", String.class)).collect(Collectors.toList());
		// Rhein must be filtered out, so every name left starts with Neck.
		assertTrue(names.contains("Neckar Mannheim") && names.stream().allMatch(name -> name.startsWith("Neck")), names.toString());
	}

	@Test
	void aBackupRestoresTheDataItWasTakenOf() throws Exception {
		loginAs("perla-bw");
		SqlExecutor.executeCmd(PERLA_APP.getViewContext(), "insert into PERLA_EXPORT(EXPORT_NR,NAME) values (?,?)", 4712L, "vorher");

		// Approves the backup dialog before backup() opens it.
		PerlaTestSetup.answer(PerlaTestSetup.approve());
		new PERLABackup(PERLA_APP.getViewContext()).backup();

		List<Path> backups;
		try (Stream<Path> files = Files.list(AbstractPERLA.getPathToUserhome())) {
			// The backup name is Perla11.2- followed by 14 digits; exactly one must exist.
			backups = files.filter(file -> file.getFileName().toString().matches("Perla11\\.2-\\d{14}\\.zip")).collect(Collectors.toList());
		}
		assertEquals(1, backups.size());
		// The archive holds the SQL script, a nested zip and the metadata with the running
		// version.
		try (FileSystem zip = FileTools.newZipFileSystem(backups.get(0))) {
			assertTrue(Files.size(zip.getPath("SCRIPT.sql")) > 0);
			assertTrue(Files.size(zip.getPath("BACKUP.zip")) > 0);
			Properties metadata = new Properties();
			metadata.load(Files.newInputStream(zip.getPath("metadata.properties")));
			assertEquals("SNAPSHOT", metadata.getProperty("perla.version"));
		}

		SqlExecutor.executeCmd(PERLA_APP.getViewContext(), "update PERLA_EXPORT set NAME=? where EXPORT_NR=?", "nachher", 4712L);
		// Restoring brings back the name vorher that was saved before the update.
		new PERLABackup(PERLA_APP.getViewContext()).restore(backups.get(0).toString());

		assertEquals("vorher", SqlExecutor.selectSingleValue(PERLA_APP.getViewContext(), "select NAME from PERLA_EXPORT where EXPORT_NR=?", String.class, 4712L));
	}

	@Test
	void aBackupOfAnotherVersionIsRefused() throws Exception {
		loginAs("perla-bw");
		PERLA_APP.setWorkspaceManager(new DesktopWorkspaceManager(new JDesktopPane()));
		// A backup carrying only metadata of version 11.1.0.
		Path older = AbstractPERLA.ensurePathToUserhome().resolve("Perla11.2-29991231235959.zip");
		try (FileSystem zip = FileTools.newZipFileSystem(older, true); OutputStream out = Files.newOutputStream(zip.getPath("metadata.properties"))) {
			Properties metadata = new Properties();
			metadata.setProperty("perla.version", "11.1.0");
			metadata.store(out, "");
		}
		// An hour in the future makes it the newest backup in the user home.
		older.toFile().setLastModified(System.currentTimeMillis() + 3_600_000);

		// Ja, approving the chooser and OK answer the restore dialogs; the last one answered shows
		// that the restore was refused.
		List<String> answered = PerlaTestSetup.answer(PerlaTestSetup.click("Ja"), PerlaTestSetup.approve(), PerlaTestSetup.click("OK"));
		PERLA_APP.restore();

		assertEquals("Rücksicherung nicht möglich", answered.get(answered.size() - 1));
		Files.delete(older);
	}

	@Test
	void anImportIsOlderByMajorAndMinorNumberOrWithoutVersionWhenItHoldsPerlaData() {
		// Only major and minor numbers count, compared as numbers: 11.1.3 is older than 11.2.0,
		// 11.2.9 is not, and 11.10.0 is newer than 11.2.0; without a version the import counts as
		// older only when its last flag is true, and a SNAPSHOT import is older than a numbered
		// running version but not than SNAPSHOT.
		assertTrue(PERLA_APP.isImportFromPerlaBefore(new ImportedExport(1L, "11.1.3", true, true), "11.2.0"));
		assertFalse(PERLA_APP.isImportFromPerlaBefore(new ImportedExport(1L, "11.2.9", true, true), "11.2.0"));
		assertFalse(PERLA_APP.isImportFromPerlaBefore(new ImportedExport(1L, "11.10.0", true, true), "11.1.0"));
		assertFalse(PERLA_APP.isImportFromPerlaBefore(new ImportedExport(1L, "11.10.0", true, true), "11.2.0"));
		assertTrue(PERLA_APP.isImportFromPerlaBefore(new ImportedExport(1L, "11.2.0", true, true), "11.10.0"));
		assertTrue(PERLA_APP.isImportFromPerlaBefore(new ImportedExport(1L, null, true, true), "11.2.0"));
		assertFalse(PERLA_APP.isImportFromPerlaBefore(new ImportedExport(1L, null, true, false), "11.2.0"));
		assertFalse(PERLA_APP.isImportFromPerlaBefore(new ImportedExport(1L, "SNAPSHOT", true, true), "SNAPSHOT"));
		assertTrue(PERLA_APP.isImportFromPerlaBefore(new ImportedExport(1L, "SNAPSHOT", true, true), "11.2.0"));
	}

}
