/*
 * Base application model for the PERLA desktop client: it configures the table library, logs in,
 * wires the desktop after the UI is built, and drives order import, backup and restore. init must
 * run first, because login stores the view context that nearly every later method reads. An order
 * import runs as a chain: file choice, background metadata read, optional override confirmation,
 * recording the export number as most recent, then separate transactional background steps for the
 * order and its data, and finally opening the order view with its probes. Subclasses supply the
 * real order and data import and the confirmations for override, backup and the restore notice.
 */
package perla;

import java.awt.Color;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import perla.pdf.PdfFormConfigurationProvider;

import wfis.pdf.form.CmdPanelForm;
import wfis.perla.ImportedExport;
import wfis.perla.Importers;
import wfis.perla.Variants;

import xcnf.core.Global;
import xcnf.core.app.XApplicationModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.app.XLogin;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.swing.DesktopWorkspaceManager;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.dialog.JOptionPanes;
import xcnf.core.util.FileTools;
import xcnf.core.util.Lambdas;
import xcnf.core.util.OpenPdfUtils;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.menu.ActionEntry;
import xcnf.core.view.panel.menu.ContextMenuEntry;
import xcnf.core.view.panel.menu.LinkEntries;
import xcnf.core.view.panel.menu.Separator;
import xcnf.core.view.panel.menu.SubMenuEntry;
import xcnf.core.view.xde.imports.ViewDataImport;
import xcnf.exportPackage.ExportDialog;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportOpenFileDialog;

import alriren.app.ApplicationException;
import alriren.build.Builder;
import alriren.swing.WindowsListManager;

public abstract class AbstractPERLA extends XApplicationModel {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractPERLA.class);

	/**
	 * Context variable holding the most recently imported export number as a string; written
	 * during each import and read in postOpen to reopen that order.
	 */
	private static final String MOST_RECENT_PERLA_EXPORT_VARIABLE_NAME = "MOST_RECENT_PERLA_EXPORT";

	private static final String PERLA_EXPORT_VIEW_NAME = "PERLA_EXPORT";

	private static final String PERLA_PROBE_VIEW_NAME = "PERLA_PROBE";

	/**
	 * Button labels of the login dialog; the index of each label is matched by the cases in login,
	 * so reordering them changes which account is used.
	 */
	private static final Object LOGIN_OPTIONS[] = new Object[]{"BW", "BY", "TH"};

	/**
	 * Keeps the major and the minor number, so "11.2.0" yields 11 and 2 and "11.10.3" yields 11
	 * and 10; they are compared as numbers.
	 */
	private static final Pattern PERLA_VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+).*");

	/**
	 * Version used when the package manifest has no implementation version;
	 * isImportFromPerlaBefore also checks for it when a version does not match the pattern.
	 */
	private static final String SNAPSHOT_VERSION = "SNAPSHOT";

	/**
	 * A missing perla.userhome property fails with a NullPointerException carrying this message
	 * instead of producing a path from null.
	 */
	public static Path getPathToUserhome() {
		final String perlaUserhome = Objects.requireNonNull(System.getProperty("perla.userhome"), "perla.userhome must be set");
		return Path.of(perlaUserhome);
	}

	/**
	 * Creates the directory and any missing parents before returning it; an already existing
	 * directory is not an error.
	 */
	public static Path ensurePathToUserhome() throws IOException {
		final Path pathToUserhome = getPathToUserhome();
		Files.createDirectories(pathToUserhome);
		return pathToUserhome;
	}

	/**
	 * Context menu for the view tables, passed to XCNFSettings in init; entries appear in this
	 * order, with LinkEntries placed between the history and open actions.
	 */
	private static final ContextMenuEntry[] CONTEXT_MENU_CONFIG = {
		ActionEntry.of(StdFunc.ActionType.CONFIG_TABLE),
		ActionEntry.of(StdFunc.ActionType.CONFIG_FILTER),
		ActionEntry.of(StdFunc.ActionType.SAVE_LAYOUT),
		ActionEntry.of(StdFunc.ActionType.COLUMNS_OPTIMAL),
		ActionEntry.of(StdFunc.ActionType.MULTIPLE_EDIT),
		SubMenuEntry.of("weitere Einstellungen",
			ActionEntry.of(StdFunc.ActionType.LOAD_LAYOUT),
			ActionEntry.of(StdFunc.ActionType.SORT)
		),
		Separator.of(),
		ActionEntry.of(StdFunc.ActionType.SELECT),
		ActionEntry.of(StdFunc.ActionType.INSERT),
		ActionEntry.of(StdFunc.ActionType.SAVE),
		ActionEntry.of(StdFunc.ActionType.INSERT_COPY),
		ActionEntry.of(StdFunc.ActionType.DELETE),
		ActionEntry.of(StdFunc.ActionType.REFRESH),
		ActionEntry.of(StdFunc.ActionType.HISTORY),
		LinkEntries.of(),
		ActionEntry.of(StdFunc.ActionType.OPEN),
		Separator.of(),
		ActionEntry.of(StdFunc.ActionType.EXPORT),
		ActionEntry.of(StdFunc.ActionType.XLSX_EXPORT)};

	/**
	 * Set only by init from login; init throws when login yields null, so after a successful init
	 * it is never null.
	 */
	private ViewContext context;

	protected JFrame mainframe;

	/**
	 * Title of the main frame after property expansion in postBuild; reused as the caption of the
	 * exit confirmation.
	 */
	private String title;

	private WindowsListManager windowsListManager;

	protected AbstractPERLA() {
		// Store perla version in system properties to easily
		// reference from other classes.
		final Package pkg = getClass().getPackage();
		// Without a manifest Implementation-Version this is null and SNAPSHOT is stored, so
		// getCurrentPerlaVersion never returns null after construction.
		final String implementationVersion = pkg.getImplementationVersion();
		System.setProperty("implementation.version",
			implementationVersion == null ? SNAPSHOT_VERSION : implementationVersion);
	}

	protected AbstractPERLA init() throws ApplicationException {
		// These UIManager defaults only affect components created afterwards, so they are set
		// before anything else in init.
		UIManager.put("swing.boldMetal", Boolean.FALSE);
		UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);

		//configure the xcnf-table library
		XCNFSettings.configurator()
			.editColor(Color.CYAN)
			.fullScreen(true)
			.wildcard(XCNFSettingsConfigurator.Wildcard.ASTERIKS)
			.crossTable(false)
			.contextMenuEntries(CONTEXT_MENU_CONFIG)
			.disabledExportTypes(ExportDialog.GenericExportType.GIS_TERM)
			.configure();

		// Credentials come from system properties; a non-numeric application value throws
		// NumberFormatException, and the empty default user makes login ask for the choice in a
		// dialog.
		final int application = Integer.parseInt(System.getProperty("xcnf.application", "0"));
		final String user = System.getProperty("xcnf.user", "");
		final String password = System.getProperty("xcnf.password", "perla");
		context = login(application, user, password);
		// login returns null when the choice dialog is dismissed, after it has already called
		// exit.
		if (context == null) {
			throw new ApplicationException("Login failed");
		}
		return this;
	}

	/**
	 * With a user given, logs in directly; otherwise the chosen button index picks a fixed account
	 * that is used with the given password.
	 */
	protected ViewContext login(int application, String user, String password) {
		if (!user.isEmpty()) {
			return XLogin.doLogin(application, user, password);
		}
		final int selectedOption = JOptionPane.showOptionDialog(null,
			"<html><body width=\"300px\"><h3>Wählen Sie das Bundesland, für das Sie Aufträge bearbeiten möchten.</h3><p>Hinweis:<br>Sie sehen in PERLA immer nur die Aufträge des Bundeslandes,"
				+ "das Sie hier auswählen. Um die Aufträge eines anderen Bundeslandes bearbeiten zu können, müssen Sie PERLA schließen und sich mit dem anderen Bundesland neu anmelden.</p></body></html>",
			"Welches Bundesland?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
			null, LOGIN_OPTIONS, LOGIN_OPTIONS[0]);
		// Example: the second button yields 1 and logs in as perla-by; closing the dialog yields
		// CLOSED_OPTION (-1), which reaches default and exits with FAULT.
		switch (selectedOption) {
			case 0:
				return XLogin.doLogin(application, "perla-bw", password);
			case 1:
				return XLogin.doLogin(application, "perla-by", password);
			case 2:
				return XLogin.doLogin(application, "perla-th", password);
			case 3:
				return XLogin.doLogin(application, "service-user", "<PASSWORD>");
			default:
				exit(Global.ExitType.FAULT);
		}
		return null;
	}

	protected ViewContext getViewContext() {
		return context;
	}

	@Override
	public URL getUI() {
		final String resource = "perla.xml";
		// The resource is looked up next to this class in its package; when absent, the error is
		// logged and null is returned to the caller.
		final URL url = AbstractPERLA.class.getResource("perla.xml");
		if (null == url) {
			LOGGER.error("No resource with name {} found for class {}", resource, AbstractPERLA.class.getName());
		}
		return url;
	}

	@Override
	public void postBuild(Builder builder) throws Exception {
		// get reference to desktop pane
		final JDesktopPane desktop = (JDesktopPane) builder.widgetAt("desktop");
		// The widget ids desktop and windowsmenu must exist in the UI definition, otherwise the
		// lookups and casts here fail.
		setWorkspaceManager(new DesktopWorkspaceManager(desktop));

		final JMenu windowsmenu = (JMenu) builder.widgetAt("windowsmenu");
		windowsListManager = new WindowsListManager(desktop, windowsmenu).init();

		// get reference to main frame and save title
		mainframe = (JFrame) builder().getAppFrame();
		// Placeholders in the title are expanded against the view context, which is why init must
		// have logged in before the UI is built.
		title = ViewContexts.expandProperty(getViewContext(), mainframe.getTitle());
		mainframe.setTitle(title);

		//store reference to main frame
		Global.setMainFrame(mainframe);

		// initialize desktop for internal frames
		XcnfInternalFrame.setDesktop(desktop);

	}

	@Override
	public void postOpen(Builder builder) {
		// Reopens only the order view, not its probes; the stored string is parsed with
		// Long.valueOf, so a non-numeric value throws NumberFormatException.
		getMostRecentPerlaExport().ifPresent(exportNr -> openAuftragsData(Long.valueOf(exportNr), false));
	}

	/**
	 * closes all closable child frames
	 *
	 * @return false when anyone vetoed against closing, true otherwise
	 */
	public boolean closeAll() {
		LOGGER.info("closeAll");

		// Frames are handled in the order the desktop returns them; frames that are not closable
		// are left open.
		final JInternalFrame[] frames = getWorkspaceManager().getDesktop().getAllFrames();

		for (JInternalFrame frame : frames) {
			if (frame.isClosable()) {
				try {
					// Each closable frame is restored from its icon and raised before it is
					// closed.
					frame.setIcon(false);
					frame.toFront();

					frame.setClosed(true);
				} catch (PropertyVetoException discontinue) {
					LOGGER.debug("", discontinue);
					return false;
				} catch (Throwable continued) {
					PERLAErrorHandler.handle(getViewContext(), continued, continued);
				}
			}
		}
		return true;
	}

	/**
	 * exit and closing application
	 */
	@Override
	public void close() {
		// Exits only when the user answers yes and no frame vetoed closing; otherwise the
		// application keeps running.
		final int option = JOptionPane.showConfirmDialog(mainframe, "Möchten Sie die Anwendung wirklich beenden?", title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		if (option == JOptionPane.YES_OPTION) {
			if (closeAll()) {
				exit(Global.ExitType.NORMAL);
			}
		}
	}

	/**
	 * shows a javax.swing.JOptionPane.dialog with version number
	 */
	@Override
	public void openInfo() {
		// Shows the version stored by the constructor, which is SNAPSHOT without a manifest
		// version.
		JOptionPane.showMessageDialog(Global.getMainFrame(), "PERLA\n"
			+ "Version " + getCurrentPerlaVersion(), "PERLA", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * arranges all internal frames
	 */
	@Override
	public void arrange() {
		// windowsListManager is created in postBuild, so this works only after the UI has been
		// built.
		windowsListManager.doArrange();
	}

	/**
	 * imports a probe order
	 */
	public void importAuftrag() {
		try {
			// IO and SQL failures become an error dialog; a cancelled order step is already
			// handled inside doImportAuftrag.
			doImportAuftrag();
		} catch (IOException | SQLException exc) {
			JOptionPanes.showErrorDialog(
				mainframe,
				"<html>Der Auftrag konnte nicht importiert werden.<br>Es können nur Aufträge für das ausgewählte Bundesland eingelesen werden.</html>",
				"Import fehlgeschlagen", exc, getViewContext());
		}
	}

	/**
	 * Returns whether the import is older than perlaVersion. Without a recorded version, it counts
	 * as older only when it holds PERLA data. Example: "11.1.3" against "11.2.0" compares 11.1 <
	 * 11.2, giving true; "11.10.0" against "11.2.0" compares the minor 10 with 2, giving false.
	 */
	protected boolean isImportFromPerlaBefore(ImportedExport recentImport, String perlaVersion) {
		final Optional<String> importedPerlaVersion = recentImport.getImportedPerlaVersion();
		if (importedPerlaVersion.isEmpty()) {
			return recentImport.xdeContainsPerlaData();
		}
		// Only major and minor are compared, so "11.2.5" against "11.2.0" gives false.
		final Matcher importedVersionMatcher = PERLA_VERSION_PATTERN.matcher(importedPerlaVersion.get());
		final Matcher perlaVersionMatcher = PERLA_VERSION_PATTERN.matcher(perlaVersion);
		if (importedVersionMatcher.matches() && perlaVersionMatcher.matches()) {
			final int major = Integer.compare(Integer.parseInt(importedVersionMatcher.group(1)), Integer.parseInt(perlaVersionMatcher.group(1)));
			return major < 0 || major == 0 && Integer.parseInt(importedVersionMatcher.group(2)) < Integer.parseInt(perlaVersionMatcher.group(2));
		}
		// Reached when either version fails the pattern, e.g. a SNAPSHOT build: then the file is
		// never treated as older, and otherwise whether it holds PERLA data decides.
		return !SNAPSHOT_VERSION.equals(perlaVersion) && recentImport.xdeContainsPerlaData();
	}

	private ImportedExport readAuftragMetadataInBackground(Path importPath) throws ViewDataImport.ImportException {
		try {
			// Only the metadata is read, on a background worker, so the override decision is made
			// before anything is written; the function's argument is unused, and execution
			// failures are wrapped as ImportException.
			return SwingWorkers.doInBackground(
				Lambdas.rethrowFunction(unused -> {
					return Importers.readAuftragMetadata(importPath, getViewContext(), Variants.getVariantFor(getViewContext()));
				})
			);
		} catch (ExecutionException exc) {
			throw new ViewDataImport.ImportException(exc);
		}
	}

	public void doImportAuftrag() throws IOException, SQLException {
		final ExportOpenFileDialog importFileDialog = new ExportOpenFileDialog(context);
		// With the accept-all filter removed, the chooser offers only the XDE filter.
		importFileDialog.removeChoosableFileFilter(importFileDialog.getAcceptAllFileFilter());
		importFileDialog.addChoosableFileFilter(ExportFileDialog.XDE_FILE_FILTER);
		final String importFileName = importFileDialog.getImportFilePath();
		// A null path means the user cancelled the dialog, so nothing is imported.
		if (importFileName == null) {
			return;
		}

		final Path importPath = Path.of(importFileName);

		final ImportedExport recentImport = readAuftragMetadataInBackground(importPath);
		// if no probe order was imported or the user was prompted to override but doesn't want to,
		// we skip the import
		if (recentImport.getImportedExportNr().isEmpty()
			|| (recentImport.exportWasPresent() && !confirmOverride(recentImport))) {
			return;
		}

		// The export number is recorded first, so postOpen reopens this order even if a later step
		// fails; the data step runs only after the order step returned without cancellation.
		try {
			// get() cannot fail here because an empty export number returned above.
			setMostRecentPerlaExport(recentImport.getImportedExportNr().get());
			// The BZ may have grown through the import of an order
			refreshBearbeiterKeyList();
			// Order and data run in two separate transactional functions; a cancelled order step
			// throws CancellationException, which skips the data step and ends the import.
			importAuftragInTransaction(importPath);
			importDataInTransaction(importPath, recentImport);
		} catch (CancellationException cancelled) {
			// A cancelled order step ends the import: the data is not imported without its order.
			return;
		} finally {
			// open the probe order with the probes imported from XDE
			recentImport.getImportedExportNr().ifPresent(importedExportNr -> openAuftragsData(importedExportNr, true));
		}
		// Reached after a normal data step and also after a cancelled one, since
		// importDataInTransaction swallows its cancellation; a cancelled order step returned
		// above.
		if (recentImport.xdeContainsPerlaData() && isImportFromPerlaBefore(recentImport, getCurrentPerlaVersion())) {
			JOptionPane.showMessageDialog(mainframe,
				"Diese Auftragsdatei stammt aus einer älteren PERLA-Version. Beim Einlesen werden ggf. bestimmte automatisch berechnete Werte aktualisiert.\n"
					+ "Außerdem wird bei Makrozoobenthos-Proben das Ergebnis gelöscht.\nDas kann dazu führen, dass das Prüfhäkchen 7: 'Auswertung aktuell' nicht mehr gesetzt ist.\n"
					+ "Werten Sie betroffene Proben bei Bedarf nochmals aus.",
				"Hinweis zum Import", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	private void deleteAstericsResults(ImportedExport recentImport) throws SQLException {
		// Runs inside the data transaction after importData; for files older than 11.2.0, or
		// without a recorded version but with PERLA data, it deletes the evaluation rows of the
		// export's probes whose software version does not start with Perlodes Online. Example: an
		// export from 11.1.3 loses these rows, one from 11.2.0 keeps them.
		if (recentImport.getImportedExportNr().isPresent() && isImportFromPerlaBefore(recentImport, "11.2.0")) {
			SqlExecutor.executeCmd(getViewContext(), "delete from PERLA_PROBE_AUSW "
				+ "WHERE SW_VERSION not like 'Perlodes Online%' and PROB_NR in "
				+ "(select p.PROB_NR from PERLA_PROBE p, PERLA_AUFTRAG a "
				+ "where a.AUFTRAG_NR=p.AUFTRAG_NR and a.EXPORT_NR=?)",
				recentImport.getImportedExportNr().get());
		}
	}

	protected static String getCurrentPerlaVersion() {
		return System.getProperty("implementation.version");
	}

	/**
	 * Called only when the export was already present; returning false skips the whole import.
	 */
	protected abstract boolean confirmOverride(ImportedExport recentImport);

	private void importDataInTransaction(Path importPath, ImportedExport recentImport) throws IOException {
		try {
			// Cancellation is logged and swallowed here, so doImportAuftrag continues to the
			// version note; execution failures are wrapped as ImportException.
			SwingWorkers.doInBackgroundCancellable(
				ViewContexts.newTransactionalFunctionOf(getViewContext(), dataSource -> {
					// Without an export number the function returns null without importing
					// anything.
					if (recentImport.getImportedExportNr().isEmpty()) {
						return null;
					}
					importData(importPath, recentImport.getImportedExportNr().get());
					deleteAstericsResults(recentImport);
					return null;
				}));
		} catch (CancellationException cancelled) {
			LOGGER.debug("import cancelled", cancelled);
		} catch (ExecutionException failure) {
			throw new ViewDataImport.ImportException(failure);
		}
	}

	/**
	 * Runs inside the data transaction with the export number read from the file metadata, before
	 * deleteAstericsResults.
	 */
	protected abstract Void importData(Path importPath, Long exportNr) throws ViewDataImport.ImportException;

	private void importAuftragInTransaction(Path importPath) throws IOException {
		try {
			// Unlike the data step, a cancellation is rethrown so that doImportAuftrag stops
			// before importing the data.
			SwingWorkers.doInBackgroundCancellable(
				ViewContexts.newTransactionalFunctionOf(getViewContext(), dataSource -> importAuftrag(importPath)));
		} catch (CancellationException exc) {
			LOGGER.debug("import canceled", exc);
			throw exc;
		} catch (ExecutionException exc) {
			throw new ViewDataImport.ImportException(exc);
		}
	}

	/**
	 * Runs inside the order transaction; its Void result is the result of the transactional
	 * function.
	 */
	protected abstract Void importAuftrag(Path importPath) throws IOException, SQLException;

	private void openAuftragsData(Long recentExportNr, boolean isNewImport) {
		final ViewFrame auftragsView = openAuftragsView();
		// Probes are opened only for a new import; at startup just the order view is shown.
		if (isNewImport) {
			openAuftragsProben(auftragsView, recentExportNr);
		}
	}

	private ViewFrame openAuftragsView() {
		final ViewFrame auftragsView = findMakeAuftragsView();
		// An already visible view is refreshed so newly imported rows appear; a hidden one is made
		// visible.
		if (auftragsView.isVisible()) {
			auftragsView.getViewPanel().refresh();
		} else {
			auftragsView.setVisible(true);
		}
		return auftragsView;
	}

	// refresh the key list of BZ
	private void refreshBearbeiterKeyList() {
		KeylistManager keylistManager = context.getInstance(KeylistManager.class);
		// Marks the keylist for reload so its next use reads the entries again.
		keylistManager.getKeylist("PERLA_SL_BEARBEITER").setReload(true);
	}

	private ViewFrame findMakeAuftragsView() {
		return ViewFrameGenerator.generator(context).viewName(PERLA_EXPORT_VIEW_NAME).findMakeViewFrame(null, false);
	}

	private static void openAuftragsProben(ViewFrame auftragsView, Long exportNr) {
		final ViewModel auftragsModel = auftragsView.getViewPanel().getViewModel();
		final int auftragsRow = findAuftragsRow(auftragsModel, exportNr);
		// When the export is not among the loaded rows, no row is selected and no probe detail is
		// opened.
		if (auftragsRow == -1) {
			// no matching order row, nothing to open
			return;
		}
		final ViewPanel auftragsPanel = auftragsView.getViewPanel();
		auftragsPanel.setRowSelection(auftragsRow);
		auftragsPanel.openDetail(PERLA_PROBE_VIEW_NAME, true);
	}

	/**
	 * Returns the first row whose EXPORT_NR cell equals the given number by Long.equals, or -1
	 * when none does, including for an empty model.
	 */
	private static int findAuftragsRow(ViewModel auftragsModel, Long exportNr) {
		final int exportNrIndex = auftragsModel.findColumn("EXPORT_NR");
		final int rowCount = auftragsModel.getRowCount();
		for (int row = 0; row < rowCount; row++) {
			if (exportNr.equals(auftragsModel.getValueAt(row, exportNrIndex))) {
				return row;
			}
		}
		return -1;
	}

	Optional<String> getMostRecentPerlaExport() {
		final VariableManager perlaVariables = context.getInstance(VariableManager.class);
		// Empty when the variable holds null.
		return Optional.ofNullable(perlaVariables.getValue(MOST_RECENT_PERLA_EXPORT_VARIABLE_NAME));
	}

	/**
	 * Creates the variable on first use, then stores the number in decimal, e.g. 42 becomes "42";
	 * SQLException from the variable manager propagates to the import.
	 */
	void setMostRecentPerlaExport(Long value) throws SQLException {
		final VariableManager perlaVariables = getViewContext().getInstance(VariableManager.class);
		if (!perlaVariables.containsVariable(MOST_RECENT_PERLA_EXPORT_VARIABLE_NAME)) {
			perlaVariables.createVariable(MOST_RECENT_PERLA_EXPORT_VARIABLE_NAME);
		}
		perlaVariables.setValue(MOST_RECENT_PERLA_EXPORT_VARIABLE_NAME, value.toString());
	}

	public void openBlankoFlPhysiografieprotokoll() throws IOException, InterruptedException {
		// The BY variant prints an empty form loaded from the PDF configuration; the other
		// variants build the protocol view, insert one empty row, select it, and produce the PDF
		// from the form of the first tab.
		if (Variants.getVariantFor(getViewContext()) == Variants.Variant.BY) {
			OpenPdfUtils.printEmtpyPdf("Phys_FG_blanko - ", PdfFormConfigurationProvider.loadPdfFormFor(
				PdfFormConfigurationProvider.PdfForm.PHYSIOGRAFIE_FL));
		} else {
			final ViewPanel flPhysiografieprotokollViewPanel = ViewPanelGenerators.generateViewPanel(context,
				getFlPhysiografieprotokollViewname(), true);
			flPhysiografieprotokollViewPanel.init();
			flPhysiografieprotokollViewPanel.getViewModel().insertRow();
			flPhysiografieprotokollViewPanel.getJTable().selectAll();
			final int indexOfFirstTab = 0;
			CmdPanelForm.getFormMaskPaneFromTabbedPaneAt(flPhysiografieprotokollViewPanel, indexOfFirstTab).doPdf(
				false, null);
		}
	}

	private String getFlPhysiografieprotokollViewname() {
		// TH uses its own view; every other variant shares the default view.
		switch (Variants.getVariantFor(getViewContext())) {
			case TH:
				return "PERLA_PHYSIOGRAFIE_FL_XBIO_TH";
			default:
				return "PERLA_PHYSIOGRAFIE_FL_XBIO";
		}
	}

	/**
	 * performs a backup
	 */
	public void backup() {
		// Runs only after confirmation; any exception is reported to the user instead of being
		// thrown.
		if (confirmBackup()) {
			try {
				new PERLABackup(getViewContext()).backup();
			} catch (Exception exc) {
				PERLAErrorHandler.handle(getViewContext(), "Sicherung konnte nicht erstellt werden.", exc);
			}
		}
	}

	protected abstract boolean confirmBackup();

	private static boolean isFromCurrentPerla(Path metadata) throws IOException {
		try (final InputStream metadataInput = Files.newInputStream(metadata)) {
			final Properties properties = new Properties();
			properties.load(metadataInput);
			// The perla.version entry must equal the current version exactly, e.g. "11.2.0"
			// against "11.2.1" gives false; a missing entry also gives false.
			return getCurrentPerlaVersion().equals(properties.getProperty("perla.version"));
		}
	}

	private static boolean isBackupFromCurrentPerla(String backupFileName) throws IOException {
		// The zip file system is closed after the check; a backup without metadata.properties
		// counts as not from the current version.
		try (FileSystem zipFs = FileTools.newZipFileSystem(Path.of(backupFileName))) {
			Path metadata = zipFs.getPath("metadata.properties");
			return Files.exists(metadata) && isFromCurrentPerla(metadata);
		}
	}

	/**
	 * restore from backup
	 */
	public void restore() {
		// All closable frames must close first; any veto cancels the restore before the user is
		// asked.
		if (!closeAll()) {
			// User aborted closing windows.
			return;
		}
		final JOptionPanes.Option selectedOption = JOptionPanes.ask(Global.getMainFrame(),
			"<html>Beim Einlesen der Sicherung werden Ihre Daten mit dem Stand der Sicherung überschrieben.<br><b style='color: red'>Sicherungen aus älteren Perla-Versionen dürfen nicht eingelesen werden.</b><br>Wollen Sie die Sicherung wieder herstellen?</html>",
			"Perla-Sicherung wieder herstellen", JOptionPanes.Option.CANCEL, JOptionPanes.Option.YES, JOptionPanes.Option.NO);
		if (selectedOption != JOptionPanes.Option.YES) {
			return;
		}
		try {
			final PERLABackup backup = new PERLABackup(getViewContext());
			final String backupFileName = backup.selectRestoreFileName();
			if (backupFileName == null) {
				// user aborted selection
				return;
			}

			// Only a backup written by exactly this version is restored; any other gets an error
			// dialog and the restore stops.
			if (!isBackupFromCurrentPerla(backupFileName)) {
				JOptionPane.showMessageDialog(Global.getMainFrame(),
					"Sicherungen aus älteren Perla-Versionen dürfen nicht eingelesen werden.\nBitte wählen Sie eine Sicherung die aus Perla " + getCurrentPerlaVersion() + " erstellt wurde.",
					"Rücksicherung nicht möglich",
					JOptionPane.ERROR_MESSAGE);
				return;
			}

			// After a successful restore the user is notified and the application exits.
			backup.restore(backupFileName);
			noticeRestore();

			// close this instance of perla
			exit(Global.ExitType.NORMAL);
		} catch (IOException | ExecutionException exc) {
			PERLAErrorHandler.handle(getViewContext(), "Rücksicherung war nicht erfolgreich.", exc);
		}
	}

	/**
	 * Called after a successful restore and before the application exits.
	 */
	protected abstract void noticeRestore();
}
