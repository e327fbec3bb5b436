/*
 * Adds four buttons to a panel that import or export order data and image files for the selected
 * rows of the owning view panel. Data export writes, for each selected row, one zip file holding
 * two folders: the sampling detail tree, and the row itself in a second export layout. Image
 * export first checks every document linked to the selection. If any file is absent, it can list
 * the gaps in a background progress dialog. Otherwise it packs each row's documents into a split
 * zip archive. The detail view models are shared with the view panel, and each step re-points them
 * at a master row and refreshes them before reading.
 */
package perla.view.panel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import perla.PERLA;

import uisth.dt.ui.Documents;

import wfis.perla.DataTransfers;
import wfis.perla.view.panel.PerlaZtProbeDocumentViewPanel;

import xcnf.core.Global;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.AbstractVerboseProgressDialog;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.dialog.JOptionPanes;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.FileTools;
import xcnf.core.util.Lambdas;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.xde.export.ExportConfig;
import xcnf.core.view.xde.export.ViewDataExport;
import xcnf.exportPackage.ExportFileDialog;

/**
 * Export-Button-Bar für Biologie
 */
public final class PerlaExportCmdPanel extends AbstractCmdPanel {
   private static final long serialVersionUID = 1L;

   private static final Logger logger = LoggerFactory.getLogger(PerlaExportCmdPanel.class);

   private static final String PROBENAHMEN_LINK                 = "PERLA_PROBENAHME";
   private static final String DOKUMENTE_LINK                   = "PERLA_ZT_EXPORT_DOCUMENT";
   private static final String EXPORT_FAILED                    = "Export fehlgeschlagen";

   /**
    * Largest size of one zip part: 2 * 1024 * 1024 evaluates to 2097152 as an int, then times
    * 1024L becomes the long 2147483648 bytes, so the int multiplication cannot overflow.
    */
   private static final long DOCUMENT_ZIP_SPLIT_SIZE    = 2*1024*1024*1024L;

   @Override
   public void init() {
      JButton importButton = new XJButton("<html><center>Auftragsdaten<br>importieren...");
      importButton.addActionListener(e->{
         try {
            PERLA.getSingleton().doImportAuftrag();
         } catch (IOException | SQLException ioExc) {
            JOptionPanes.showErrorDialog(this, "<html>Der Auftrag konnte nicht importiert werden.<br>"
                  + "Es können nur Aufträge für das ausgewählte Bundesland eingelesen werden.</html>",
                  "Import fehlgeschlagen", ioExc, getViewContext());
         }
      });
      add(importButton);
      // A single Action object is both registered with the view panel's action handler and wrapped
      // in a button, so both routes run the same export and the same error reporting.
      Action exportAction = new AbstractAction("<html><center>Auftragsdaten<br>exportieren...") {
         private static final long serialVersionUID = 1L;
         @Override
         public void actionPerformed(ActionEvent e) {
            try {
               doExport();
            } catch (IOException | ViewDataExport.ExportException ioExc) {
               Global.err(getViewContext(), EXPORT_FAILED, ioExc);
            }
         }
      };
      getViewPanel().getActionHandler().add(exportAction, 1024);
      add(new XJButton(exportAction));
      JButton importDocumentsButton = new XJButton("<html><center>Bilddateien<br>importieren...");
      importDocumentsButton.addActionListener(e->{
         try {
            PERLA.getSingleton().importDocuments();
         } catch (IOException ioExc) {
            Global.err(getViewContext(), "Import fehlgeschlagen", ioExc);
         }
      });
      add(importDocumentsButton);
      Action exportDocumentAction = new AbstractAction("<html><center>Bilddateien<br>exportieren...") {
         private static final long serialVersionUID = 1L;
         @Override
         public void actionPerformed(ActionEvent e) {
            try {
               // Export runs only when every linked document exists on disk; otherwise the user is
               // offered a list of the missing ones and nothing is written.
               if (missingFilesExist()) {
                  handleMissingFiles();
               } else {
                  doExportDocuments();
               }
            } catch (CancellationException cExc) {
               logger.debug("canceld", cExc);
            } catch (IOException | ExecutionException ioExc) {
               JOptionPanes.showErrorDialog(PerlaExportCmdPanel.this, "Export fehlgeschlagen", "Export fehlgeschlagen", 
                     ioExc, getViewContext());
            }
         }
      };
      getViewPanel().getActionHandler().add(exportDocumentAction, 1024);
      add(new XJButton(exportDocumentAction));
   }

   /**
    * Asks the user; only on yes does it run missingFiles in a cancellable background worker whose
    * progress dialog is 120 columns wide, and any failure of that worker propagates to the
    * caller's error dialog.
    */
   private void handleMissingFiles() throws CancellationException, ExecutionException {
      String message = "<html>Die Bilddateien können nicht exportiert werden, denn es sind nicht<br>"
            + "alle zugeordneten Dokumente im Bilderverzeichnis vorhanden.<br><br>"
            + "Möchten Sie eine Liste der fehlenden Dokumente?</html>";
      int option = JOptionPane.showConfirmDialog(Global.getMainFrame(), message, "Export fehlgeschlagen", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
      if (option==JOptionPane.YES_OPTION) {
         SwingWorkers.doInBackgroundVerboseCancellable(Lambdas.rethrowFunction(this::missingFiles),
               JDialogs.newVerboseCancellableProgressDialogFactory(getViewContext(), "Fehlende Dokumente",
                     AbstractVerboseProgressDialog.ProgressMeterColumnsOption.of(120)));
      }
   }

   /**
    * Viewmodel holen, verknüpft mit der zur Zeit ausgewählten Zeile
    * @throws IOException
    */
   private ViewModel getDocumentViewModel() throws IOException {
      // Builds a fresh document model over the link from the main model, with all selected rows as
      // masters, so the result covers the documents of the whole selection; refresh loads the rows
      // before they are read.
      ViewModel exportModel = getViewPanel().getViewModel();
      int[] selectedRows = getViewPanel().getJTable().getSelectedRows();
      LinkDesc linkExportDesc = getViewPanel().getLinkDesc("PERLA_ZT_PROBE_DOKUMENT");
      ViewModel documentViewModel = ViewModelGenerators.generateViewModel(exportModel, linkExportDesc);
      documentViewModel.setMasterRows(selectedRows);
      documentViewModel.refresh(null);
      return documentViewModel;
   }
   /**
    * @return true, falls zugeordnete Dokumente im Bilderverzeichnis fehlen
    * @throws IOException
    */
   private boolean missingFilesExist() throws IOException {
      // Rows whose document URL yields no path are skipped, and anyMatch stops at the first path
      // that does not exist; an empty selection or model gives false.
      ViewModel documentViewModel = getDocumentViewModel();
      return IntStream.range(0, documentViewModel.getRowCount())
            .mapToObj(Lambdas.rethrowIntFunction(rowIndex->getDocumentPath(documentViewModel, rowIndex)))
            .filter(Optional::isPresent)
            .map(Optional::get)
            .anyMatch(path->Files.notExists(path));
   }

   /**
    * Returns Void because it is handed to the background worker as a function; the tracker's
    * maximum equals the row count so each increaseValue advances one document.
    */
   private Void missingFiles(ProgressTracker tracker) throws URISyntaxException, IOException {
      ViewModel documentViewModel = getDocumentViewModel();
      final String trennung = "-".repeat(91);
      tracker.setMaximum(documentViewModel.getRowCount());
      tracker.setIndeterminate(false);
      tracker.setPercentPainted(true);
      tracker.issue("Suche Dokumente...");
      tracker.info(trennung);
      // Fixed-width columns, e.g. code "AB12" padded to 10 characters, the file name padded to 60,
      // then the path unpadded, each separated by " | ".
      final String format = "%-10s | %-60s | %s";
      tracker.info(String.format(format, "Mst.-Code", "Dateiname", "Dateipfad"));
      tracker.info(trennung);
      for (int rowIndexDoc = 0; rowIndexDoc<documentViewModel.getRowCount(); rowIndexDoc++) {
         String mstCode = ViewModels.getValueAt(documentViewModel, rowIndexDoc, "GCODE", String.class);
         String importFileName = ViewModels.getValueAt(documentViewModel, rowIndexDoc, "IMPORT_FILENAME", String.class);
         String importFilePfad = ViewModels.getValueAt(documentViewModel, rowIndexDoc, "IMPORT_PATH", String.class);
         // The code, file name and import path are read for every row, but only rows whose
         // document path resolves and does not exist are printed.
         getDocumentPath(documentViewModel, rowIndexDoc)
         .ifPresent(path->{
            if (Files.notExists(path)) {

               tracker.info(String.format(format,mstCode,importFileName,importFilePfad));
            }
         });
         tracker.increaseValue();
      }
      tracker.issue("Suche abgeschlossen");
      tracker.info(trennung);
      tracker.info("Suche abgeschlossen");
      return null;
   }
   /**
    * All document lookups here go through the DOCUMENT_URL column, so missingFilesExist and
    * missingFiles judge existence by the same path.
    */
   private static Optional<Path> getDocumentPath(ViewModel viewModel, int selectedRow) throws MalformedURLException, FileNotFoundException, URISyntaxException {
      return Documents.getDocumentUrlAsPath(viewModel, selectedRow, "DOCUMENT_URL");
   }

   /**
    * Builds the link tree the sampling export follows: sampling, then BIOLOGIE with its four child
    * links, plus the two physiography links beside it; a new tree is built on each call.
    */
   private static ExportConfig createExportConfig() {
      ExportConfig config = new ExportConfig(PROBENAHMEN_LINK);
      ExportConfig probeConfig = new ExportConfig("BIOLOGIE");
      probeConfig.addLinks(new ExportConfig("Messwerte"),
            new ExportConfig("ZOO"),
            new ExportConfig("PERLA_ZT_PROBE_DOCUMENT_EXPORT"),
            new ExportConfig("MP_FL_RESULT"));
      config.addLinks(probeConfig,
            new ExportConfig("PHYSIOGRAFIE_FL"),
            new ExportConfig("PHYSIOGRAFIE_ST"));
      return config;
   }

   private ViewModel retrievePNExportModel(int selectedRow) throws IOException {
      // Mutates the shared detail model of the sampling link: it is moved to the given master row
      // and refreshed, so its contents reflect only that row afterwards.
      ViewModel pnModel = ViewPanels.getDetail(getViewPanel(), PROBENAHMEN_LINK).getViewModel();
      pnModel.setMasterRow(selectedRow);
      pnModel.refresh(null);
      return pnModel;
   }

   void doExport() throws IOException, ViewDataExport.ExportException {
      // Rows are exported one after another, each to its own file named by the user; cancelling
      // the file choice for any row stops the loop, and rows exported before it stay on disk.
      int[] selectedRows = getViewPanel().getJTable().getSelectedRows();
      ViewModel model = getViewPanel().getViewModel();
      int nameColumnIndex = model.findColumn("NAME");
      for (int selectedRow : selectedRows) {
         String exportName = (String)model.getValueAt(selectedRow, nameColumnIndex);
         String filename = FileTools.retrieveXDEExportFileName(getViewContext(), exportName);
         if (filename == null) return;
         Path exportPath = Path.of(filename);
         // An old file is removed first because the zip file system is opened with creation
         // enabled, so each export starts from an empty archive.
         Files.deleteIfExists(exportPath);
         try (FileSystem zipFS = FileTools.newZipFileSystem(exportPath, true)) {
            // The sampling tree goes into the PERLA export folder and the selected main row into
            // the FIS export folder; both folders sit under the root of the same zip, which is
            // closed by try-with-resources.
            Path dataOutDirectory = zipFS.getPath("/", DataTransfers.getPerlaExportFolderFor(getViewContext()));
            Files.createDirectories(dataOutDirectory);
            ViewDataExport.export(retrievePNExportModel(selectedRow), null, createExportConfig(), dataOutDirectory);
            Path exportOutDirectory = zipFS.getPath("/", DataTransfers.getFisExportFolderFor(getViewContext()));
            Files.createDirectories(exportOutDirectory);
            ViewDataExport.export(model, new int[] {selectedRow}, DataTransfers.createExportConfig(), exportOutDirectory);
         }
      }
   }

   /**
    * Per selected row, collects the document files named by the DOCUMENT_ID column, resolved
    * against the document directory, and writes them as a split zip under a folder named after the
    * row's EXPORT_NR.
    */
   void doExportDocuments() throws IOException {
      int[] selectedRows = getViewPanel().getJTable().getSelectedRows();
      ViewModel model = getViewPanel().getViewModel();
      int nameColumnIndex = model.findColumn("NAME");
      //Schleife über alle ausgewählten Masterrows
      final int exportColumnIndex = model.findColumn("EXPORT_NR");
      for (int selectedRow : selectedRows) {
         // Parameters are created per row because the root folder inside the zip differs for each
         // row; STORE writes the files without compression.
         ZipParameters parameters = new ZipParameters();
         parameters.setCompressionMethod(CompressionMethod.STORE);
         parameters.setCompressionLevel(CompressionLevel.FASTEST);
         // String.valueOf turns a null export number into the text "null", which then becomes the
         // root folder name and appears in the message below.
         String exportNr = String.valueOf(model.getValueAt(selectedRow, exportColumnIndex));
         parameters.setRootFolderNameInZip(exportNr);
         //alle dem Auftrag zugeordneten Dokumente holen
         List<File> filesToAdd = new ArrayList<>();
         ViewModel documentExportModel = retrieveDocumentExportModel(selectedRow);
         //document ids der Dokumente holen und Pfade daraus erzeugen
         int assignedDocumentsCount = documentExportModel.getRowCount();
         final int exportDocumentIdColumnIndex = documentExportModel.findColumn("DOCUMENT_ID");
         for (int row = 0; row<assignedDocumentsCount; row++) {
            final String documentId = (String)documentExportModel.getValueAt(row, exportDocumentIdColumnIndex);
            final Path pathToDocument = PerlaZtProbeDocumentViewPanel.getPathToDocumentDirectory().resolve(documentId);
            filesToAdd.add(pathToDocument.toFile());
         }
         //wenn dem Auftrag Dokumente zugeordnet waren, diese exportieren
         if (!filesToAdd.isEmpty()) {
            Path exportPath = getExportPath((String)model.getValueAt(selectedRow, nameColumnIndex));
            // A cancelled file choice returns from the whole method, so the remaining selected
            // rows are not exported.
            if (null==exportPath) return;
            try {
               ZipFile documentsZip = new ZipFile(exportPath.toFile());
               // Splits into parts of at most DOCUMENT_ZIP_SPLIT_SIZE bytes; the comment is set
               // only after the archive has been written.
               documentsZip.createSplitZipFile(filesToAdd, parameters, true, DOCUMENT_ZIP_SPLIT_SIZE);
               documentsZip.setComment("PERLA");
            } catch (ZipException zexc) {
               // On a zip failure the main archive file is deleted before the exception is
               // rethrown to the action's error dialog.
               Files.deleteIfExists(exportPath);
               throw zexc;
            }
         }
         //ansonsten Dialog mit Informationstext
         else {
            JOptionPane.showMessageDialog(Global.getMainFrame(), "Der Auftrag "+exportNr+" enthält keine Bilder",
                  "Export von  Bildern", JOptionPane.INFORMATION_MESSAGE);
         }
      }
   }

   /**
    * Returns null when the user cancels; otherwise deletes every file in the target folder that
    * matches the chosen base name with a .zip or numbered .zNN extension, so parts left over from
    * an earlier split export cannot mix with the new ones.
    */
   private Path getExportPath(String exportName) throws IOException {
      String filename = FileTools.retrieveExportFileName(getViewContext(), exportName, ExportFileDialog.ZIP_FILE_FILTER);
      if (filename == null) return null;
      Path exportPath = Path.of(filename);
      //alle Vorversionen löschen
      for (File zipPart : exportPath.getParent().toFile().listFiles(new FileFilter() {
         // For "auftrag.zip" the pattern is the quoted name "auftrag" followed by \.z(ip|[0-9]+),
         // which matches auftrag.zip, auftrag.z01, auftrag.z02 and so on.
         final Pattern pattern = Pattern.compile(Pattern.quote(com.google.common.io.Files.getNameWithoutExtension(filename))+"\\.z(ip|[0-9]+)");
         @Override
         public boolean accept(File pathname) {
            return pattern.matcher(pathname.getName()).matches();
         }
      })) {
         Files.deleteIfExists(zipPart.toPath());
      }
      return exportPath;
   }

   /**
    * Like retrievePNExportModel, this moves the shared detail model of the document link to the
    * given master row and refreshes it, so each call replaces what an earlier row had loaded.
    */
   private ViewModel retrieveDocumentExportModel(int selectedRow) throws IOException {
      ViewModel probeExportsModel = ViewPanels.getDetail(getViewPanel(), DOKUMENTE_LINK).getViewModel();
      probeExportsModel.setMasterRow(selectedRow);
      probeExportsModel.refresh(null);
      return probeExportsModel;
   }
}
