/*
 * Starts the PERLA desktop application from main and supplies its application-specific dialogs and
 * import hooks. main fetches the single instance and calls start. start installs a global
 * uncaught-exception handler, then runs the inherited init and open steps. If either step fails,
 * start shows the stack trace and exits with a fault status. The overridden import methods pass
 * the view context and the variant chosen for it to Importers. importDocuments unpacks a
 * user-chosen zip into the document directory, and the confirm and notice methods show the German
 * dialogs defined as constants here.
 */
package perla;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfis.perla.ImportedExport;
import wfis.perla.Importers;
import wfis.perla.Variants;
import wfis.perla.view.panel.PerlaZtProbeDocumentViewPanel;

import xcnf.core.DefaultUncaughtExceptionHandler;
import xcnf.core.Global;
import xcnf.core.view.xde.imports.ViewDataImport;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportOpenFileDialog;

final public class PERLA extends AbstractPERLA {
    
    // Constants
    private static final Logger LOGGER = LoggerFactory.getLogger(PERLA.class);
    /**
     * Created eagerly during class initialization, so main and getSingleton always return the same
     * instance.
     */
    private static final PERLA SINGLETON = new PERLA();
    /**
     * Warning shown by confirmOverride when an imported order already exists; it tells the user
     * how import protection can keep existing data from being overwritten.
     */
    private static final String CONFIRM_OVERRIDE_TEXT = "<html>Dieser Auftrag ist schon vorhanden. Die vorhandenen Daten<br>werden von den eingelesenen überschrieben.<br><br>Wenn Sie verhindern wollen, dass bestimmte vorhandene<br>Daten überschrieben werden, aktivieren Sie vor dem Import<br>den Importschutz:<br><ul><li>Seite \"Probenahme/Physiografie\", Spalte \"Importschutz\"</li><li>Seite \"Proben\", Register \"Importschutz\"</li></ul></html>";
    private static final String CONFIRM_BACKUP_TEXT = "<html>Mit dieser Sicherung erstellen Sie einen Abzug des<br>aktuellen Datenstandes. Die Sicherung können Sie mit Hilfe der Anleitung für PERLA-Datenbank-Backups wiederherstellen.<br><br>Beachten Sie: <br><ul><li>Die Sicherung kann nur in die gleiche PERLA-Version<br>wieder eingelesen werden.<br></li><li>Die Sicherung enthält nur die Verknüpfungen zu den<br>Fotos, NICHT aber die Bilddateien selbst. Diese sichern Sie<br>mit \"Bilddateien exportieren\".</li></ul></html>";
    private static final String NOTICE_RESTORE_TEXT = "<html>Der Datenbestand wurde aus dem Abzug einer Sicherung wiederhergestellt.<br><br>Beachten Sie: <br><ul><li>Es wurden nur die  Verknüpfungen zu den<br>Fotos, NICHT aber die Bilddateien selbst wiederhergestellt.<br>Diese laden Sie mit \"Bilddateien importieren\".</li></ul><br>Perla wird anschließend beendet.<br>Bitte starten Sie Perla neu.</html>";

    // Entry point
    public static void main(String[] args) {
        PERLA.getSingleton().start();
    }
    
    /**
     * The handler is installed before init so that exceptions thrown on other threads during
     * startup also reach it; open runs only if init returns normally.
     */
    private void start() {
        Thread.setDefaultUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler());
        try {
            this.init();
            this.open();
        } 
        catch (Throwable fatal) {
            final String message = "Es ist ein schwerwiegender Fehler beim Start aufgetreten.";
            LOGGER.error(message, fatal);
            StringWriter writer = new StringWriter();
            writer.append(message);
            writer.append(System.lineSeparator());
            writer.append(System.lineSeparator());
            // The stack trace is printed into the same StringWriter, after the message and a blank
            // line, so the dialog shows the full trace.
            fatal.printStackTrace(new PrintWriter(writer));
            // A null parent makes Swing use a default frame for the dialog; the call blocks until
            // the user closes it.
            JOptionPane.showMessageDialog(null, writer.getBuffer(), "Achtung", JOptionPane.ERROR_MESSAGE);
            // Reached only after the modal dialog has been dismissed.
            this.exit(Global.ExitType.FAULT);
        }        
    }

    /**
     * Returns the singleton instance of PERLA.
     * 
     * @return The singleton instance of PERLA
     */
    public static PERLA getSingleton() {
        return SINGLETON;
    }    

    @Override
	protected Void importData(Path importPath, Long exportNr) throws ViewDataImport.ImportException {
		// The variant is looked up again from the current view context on every import call rather
		// than being cached.
		return Importers.importData(getViewContext(), importPath, exportNr, Variants.getVariantFor(getViewContext()));
	}
    
    @Override
    protected Void importAuftrag(Path importPath) throws IOException, SQLException {
    	return Importers.importAuftrag(importPath, getViewContext(), Variants.getVariantFor(getViewContext()));
    }

    /**
     * Import all documents from a zip file into the document directory, each stored under its name without extension.
     * 
     * @throws IOException if a file access problem occurred
     */
    public final void importDocuments() throws IOException {
        
        // Allow user to select zip file to import.
        ExportOpenFileDialog importFileDialog = new ExportOpenFileDialog(getViewContext());
        // Removing the accept-all filter leaves the zip filter as the only choice in the dialog.
        importFileDialog.removeChoosableFileFilter(importFileDialog.getAcceptAllFileFilter());
        importFileDialog.addChoosableFileFilter(ExportFileDialog.ZIP_FILE_FILTER);
        
        // Return if import cancelled.
        String pathToImportFile = importFileDialog.getImportFilePath();
        // A null path means the user cancelled the dialog, so nothing is created or extracted.
        if(pathToImportFile == null) {
            return;
        }
        
        // Extract documents.
        final Path pathToDocumentDirectory = PerlaZtProbeDocumentViewPanel.getPathToDocumentDirectory();
        // Creates any missing parent directories and does nothing if the directory already exists.
        Files.createDirectories(pathToDocumentDirectory);
        try(ZipFile zippedDocuments = new ZipFile(pathToImportFile)) {
            for(FileHeader documentHeader : zippedDocuments.getFileHeaders()) {
                // Directory entries are skipped. File entries in subfolders are still stored flat,
                // because only the entry's base name is kept: "sub/report.pdf" becomes "report".
                if(!documentHeader.isDirectory()) {
                    try(InputStream documentInputStream = zippedDocuments.getInputStream(documentHeader)) {
                        Path pathToTargetDocument = pathToDocumentDirectory.resolve(com.google.common.io.Files.getNameWithoutExtension(documentHeader.getFileName()));
                        // Existing documents with the same base name are overwritten, so when two
                        // entries share a base name, the one read last wins.
                        Files.copy(documentInputStream, pathToTargetDocument, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }

	@Override
    protected boolean confirmOverride(ImportedExport recentImport) {
    	// Imports from an older PERLA version than the running one are refused outright, without
    	// offering the override dialog.
    	if(isImportFromPerlaBefore(recentImport, getCurrentPerlaVersion())) {
    		// If the import carries no version, "unbekannt" is shown in its place.
    		JOptionPane.showMessageDialog(mainframe, "<html>" + "Dieser Auftrag ist schon vorhanden.<br><b>Das Überschreiben mit Aufträgen aus älteren Perla-Versionen ist nicht möglich.</b><br>Der einzulesende Eintrag stammt aus Perla " + recentImport.getImportedPerlaVersion().orElse("unbekannt") + "<html>", "Achtung", JOptionPane.ERROR_MESSAGE);
    		return false;
    	}
    	// With a custom options array, the dialog returns the index of the chosen button.
    	// "Einlesen" has index 0, which equals OK_OPTION, while "Abbrechen" (1) and closing the
    	// window (-1) both return false.
    	return JOptionPane.showOptionDialog(mainframe, CONFIRM_OVERRIDE_TEXT, "Achtung", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, new String[] {"Einlesen", "Abbrechen"}, "Einlesen") == JOptionPane.OK_OPTION;
    }

	@Override
    protected boolean confirmBackup() {
        // Passing null options gives the standard OK/Cancel buttons, and only OK returns true.
        return JOptionPane.showOptionDialog(mainframe, CONFIRM_BACKUP_TEXT, "Hinweis", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null) == JOptionPane.OK_OPTION;
    }
	
	@Override
    protected void noticeRestore() {
    	JOptionPane.showMessageDialog(mainframe, NOTICE_RESTORE_TEXT, "Hinweis", JOptionPane.INFORMATION_MESSAGE, null);    	
    }


}
