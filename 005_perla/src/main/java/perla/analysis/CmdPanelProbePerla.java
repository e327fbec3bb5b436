/*
 * Extends the probe command panel with Perlodes and Phylib export and import buttons, choosing
 * which ones appear from the context's variant. Each export first runs doAuswerten, which
 * evaluates the selected probes in a background transaction. It then writes the export, stamps the
 * export date into the selected rows and re-reads those rows. Each import opens a generated import
 * view in an application-modal dialog and reloads the probe model once it closes. Most steps save
 * the table selection first and restore it afterwards, because the refreshes in between replace
 * rows.
 */
package perla.analysis;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import perla.PerlaBioAuswProbe;

import was.bio.AqemExport;
import was.bio.BioAuswProbe;
import was.bio.BioConstants;
import was.bio.CmdPanelProbe;
import was.bio.PhylibHelpers;

import wfis.perla.Variants;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Loggers;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportSaveFileDialog;

// CHECKSTYLE:OFF
public final class CmdPanelProbePerla extends CmdPanelProbe {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(CmdPanelProbePerla.class);

    private static final String MUP_LABEL = "Makrophyten und Phytobenthos";

    private static final String PERLODES_IMPORT_LABEL = "Perlodes-Import";
    private static final String PERLODES_EXPORT_LABEL = "Perlodes-Export";
    private static final String MZB_LABEL = "Makrozoobenthos";

    private static final String MP_IMPORT_LABEL = "Phylib-Import";

    private static final String MP_EXPORT_LABEL = "Phylib-Export";

    /**
     * Makes Swing render each button label as centred HTML, so the <br> in the labels splits them
     * into two lines.
     */
    private static final String BUTTON_HTML = "<html><center>";

    /**
     * Also passed as a method reference in exportXls so PhylibHelpers can pick the export profile
     * with the same MST_TYP test.
     */
    private static boolean isFl(ViewModel model, int row) {

        return BioConstants.isFl(model, row, "MST_TYP");
    }

    /**
     * setMasterRows followed by refresh loads the measurement rows belonging to the probe panel's
     * current master selection; the cast requires that detail model to be a SimpleFilterModel.
     */
    private static SimpleFilterModel retrieveMwModel(ViewPanel probenPanel) throws IOException {

        ViewModel mwModel = ViewPanels.getDetail(probenPanel, "MW").getViewModel();
        mwModel.setMasterRows();
        mwModel.refresh(null);

        return (SimpleFilterModel) mwModel;
    }

    public void init() {

        // Every action is registered with the panel's action handler, but only some are added as
        // visible buttons, depending on the variant below.
        ActionHandler actionHandler = getViewPanel().getActionHandler();

        Action perlodesImport = new AbstractAction(
              BUTTON_HTML + PERLODES_IMPORT_LABEL + "<br>(" + MZB_LABEL + ")"
        ) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {

                try {

                    doPerlodesImport();
                } catch (IOException exc) {

                    Global.err(getViewContext(), "Import fehlgeschlagen", exc);
                }
            }
        };
        // Runs evaluation, export and row refresh in that order; doAuswerten handles its own
        // cancellation and execution errors, so the export step still runs after it returns.
        Action perlodesExport = new AbstractAction(
              BUTTON_HTML + PERLODES_EXPORT_LABEL + "<br>(" + MZB_LABEL + ")"
        ) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {

                try {

                    doAuswerten();

                    doPerlodesExport();

                    refreshExportedRows();
                } catch (Exception exc) {

                    // Any exception from these steps is reported to the user through Global.err
                    // rather than propagated out of the Swing event.
                    handleExportException(exc);
                }
            }
        };
        actionHandler.add(perlodesExport, 80);
        actionHandler.add(perlodesImport, 16);

        Action phylibExport = new AbstractAction(
              BUTTON_HTML + MP_EXPORT_LABEL + "<br>(" + MUP_LABEL + ")"
        ) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent event) {

                try {

                    doAuswerten();

                    doPhylibExport();

                    refreshExportedRows();
                } catch (Exception exc) {

                    handleExportException(exc);
                }
            }
        };
        actionHandler.add(phylibExport, 80);

        // Variant BY hides the Perlodes export, variant BW adds both import buttons, and the
        // Phylib export button is shown for every variant.
        Variants.Variant variant = Variants.getVariantFor(getViewContext());

        // Fixed 60-by-1 filler, since minimum, preferred and maximum size are the same, putting a
        // constant gap before the buttons.
        Dimension dim = new Dimension(60, 1);
        add(new Box.Filler(dim, dim, dim));

        if (variant != Variants.Variant.BY) {

            add(new XJButton(perlodesExport));
        }

        if (variant == Variants.Variant.BW) {

            add(new XJButton(perlodesImport));
        }

        add(new XJButton(phylibExport));

        if (variant == Variants.Variant.BW) {

          // Unlike the other three actions, the Phylib import is created and registered with the
          // handler only for variant BW.
          Action phylibImport = new AbstractAction(
                  BUTTON_HTML + MP_IMPORT_LABEL + "<br>(" + MUP_LABEL + ")"
            ) {

                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent event) {

                    try {

                        doPhylibImport();
                    } catch (IOException exc) {

                        Global.err(getViewContext(), "Import fehlgeschlagen", exc);
                    }
                }
            };
            actionHandler.add(phylibImport, 16);

            add(new XJButton(phylibImport));
        }
    }

    private void handleExportException(Exception exc) {

        Global.err(getViewContext(), "Export fehlgeschlagen", exc);
    }

    /**
     * Re-reads each selected row so the export stamp and evaluation results written to the store
     * become visible in the table.
     */
    private void refreshExportedRows() {
        
        ViewModel model = getViewPanel().getViewModel();
        IntStream.of(getViewPanel().getJTable().getSelectedRows())
                .forEach(model::refreshRow);
    }

    /**
     * Stamps every selected row with the current time and copies ANZAHL_TAXA_GES into
     * ANZAHL_TAXA_GES_EXP_AUSW, then saves all changed rows with a single save call.
     */
    private void updateExportDatum() throws Exception {

        ViewModel model = getViewPanel().getViewModel();

        for (int row : getViewPanel().getJTable().getSelectedRows()) {

            ViewModels.setValueAt(model, new Date(), row, "DATE_EXP_AUSW");
            ViewModels.setValueAt(
                    model, ViewModels.getValueAt(model, row, "ANZAHL_TAXA_GES"),
                    row, "ANZAHL_TAXA_GES_EXP_AUSW"
            );
        }

        model.save(true);
    }

    public void retrieveBy(BioAuswProbe ausw) {

        // not used for Perla
    }

    public void retrieveGruppen(BioAuswProbe ausw) {

        // not used for Perla
    }

    public void retrieveSapIndexAlt(BioAuswProbe ausw) {

        // not used for Perla
    }

    public void retrieveSapIndexBy(BioAuswProbe ausw) {

        // not used for Perla
    }

    public void retrieveSapIndex(BioAuswProbe ausw) {

        // not used for Perla
    }

    public void retrieveGesamt(BioAuswProbe ausw) {

        // not used for Perla
    }

    /**
     * Evaluates the selected probes in a cancellable background task wrapped in a transaction,
     * showing a verbose progress dialog titled with the protocol name.
     */
    public void doAuswerten() {

        getViewPanel().saveSelection();

        try {

            SwingWorkers.doInBackgroundVerboseCancellable(
                    new ViewContexts.TransactionalFunction<ProgressTracker, Void>(getViewContext()) {

                @Override
                public Void applyInTransaction(ProgressTracker progressTracker) throws Exception {

                    // The selection is read inside the task, and each evaluated row is refreshed
                    // afterwards so the new values appear.
                    int[] selected = getViewPanel().getJTable().getSelectedRows();
                    BioAuswProbe ausw = new PerlaBioAuswProbe(CmdPanelProbePerla.this.getViewContext(), progressTracker);
                    auswerten(selected, ausw);

                    for (int selection : selected) {

                        getViewPanel().getViewModel().refreshRow(selection);
                    }

                    return null;
                }
            },
              JDialogs.newVerboseCancellableProgressDialogFactory(
                    getViewContext(), "Auswertungs-Protokoll"
              )
            );
        } catch (CancellationException ignored) {

            // Cancellation is only logged at debug level, so callers continue as if evaluation had
            // returned.
            logger.debug("Cancelled or interrupted.", ignored);
        } catch (ExecutionException handledInVerboseCancellableProgressDialog) {

            // Execution failures are logged in masked form and not rethrown; the finally block
            // still restores the selection.
            Loggers.logMaskedThrowable(logger, handledInVerboseCancellableProgressDialog);
        } finally {

            getViewPanel().restoreSelection();
        }
    }

    private void doPerlodesExport() throws Exception {
        
        getViewPanel().saveSelection();

        try {

            // The Perlodes export takes the measurement model from the tab named Messwerte, while
            // the Phylib export uses the MW detail of the probe panel.
            TabbedViewPanel tvp = getViewPanel().getTabbedViewPanel();
            ViewPanel detailPanel = tvp.getPanelByName("Messwerte");

            ViewModel mwModel = detailPanel.getViewModel();

            filterModelForAstericsExport(mwModel);

            AqemExport aqemExport = new AqemExport(getViewContext());
            aqemExport.setHmwb(true);
            aqemExport.setXbio();
            aqemExport.export(mwModel, true);
        } finally {

            getViewPanel().restoreSelection();
        }

        // The export date is written only once the export has returned, so a failed export
        // leaves the probes unstamped.
        updateExportDatum();
    }

    /**
     * Builds one report line per affected row, e.g. "Messstelle: X; Probe-Nr.: 12; Taxonname: Y;
     * Grund: …", with the free-text taxon appended only when NEW_TAXA is true; NEW_TAXA is
     * unboxed, so it must be non-null.
     */
    private static String buildNotUniqueTaxonMessage(
            ViewModel mwDetailModel, int row, String reason
    ) {

        String mstId = ViewModels.getValueAt(mwDetailModel, row, "GCODE", String.class);
        Long probNr = ViewModels.getValueAt(mwDetailModel, row, "PROB_NR", Long.class);
        String taxonName = ViewModels.getValueAt(mwDetailModel, row, "DISPLAY_TAXON_NAME", String.class);
        Boolean newTaxa = ViewModels.getValueAt(mwDetailModel, row, "NEW_TAXA", Boolean.class);
        String freiTextTaxon = ViewModels.getValueAt(mwDetailModel, row, "FREITEXT_TAXON", String.class);

        return "Messstelle: " + mstId + "; Probe-Nr.: " + probNr + "; Taxonname: " +
                taxonName + (newTaxa ? " (neues Taxon: " + freiTextTaxon + ")" : "") +
                "; Grund: " + reason;
    }

    /**
     * Header of the warning; the per-taxon lines and the closing question are appended in
     * notUniqueTaxaMessage.
     */
    private static final String NOT_UNIQUE_TAXA_MESSAGE =
            "Die zu exportierenden Taxalisten enthalten Taxa, die sich bzgl. der Phylib-Auswertung nicht ausreichend unterscheiden. Sie enthalten:\n\n" +
            "\t2 gleiche Makrophyten-Einträge mit den Erscheinungsformen 'submerse Ausbildung' und 'flutend - Schwimmblatt' oder\n" +
            "\t2 gleiche Taxaeinträge mit und ohne 'cf.'\n\n" +
            "Dies verfälscht die Phylib-Auswertung; deshalb darf es nur jeweils einen der beiden Taxaeinträge geben.\n\n" +
            "Bei den betroffenen Proben fehlt das Prüfhäkchen 6.\n\n" +
            "Im Einzelnen sind folgende Taxa betroffen:\n";

    private static final String NOT_UNIQUE_REASON_SUB_FLUTEND = "Erscheinungsformen 'submerse Ausblidung' und 'flutend-Schwimmblatt'";

    private static final String NOT_UNIQUE_REASON_CF = "mit und ohne 'cf.";

    /**
     * Each taxon line ends in a newline, so fewer than 10 lines are shown as a plain string; e.g.
     * 12 lines give 12 newlines and a read-only 25-row scrolling text area instead, keeping the
     * dialog's height bounded.
     */
    private static Object notUniqueTaxaMessage(StringBuilder messageBuilder) {

        String message = NOT_UNIQUE_TAXA_MESSAGE + messageBuilder + "\n\nMöchten Sie trotzdem exportieren?";

        if (messageBuilder.toString().chars().filter(character -> character == '\n').count() < 10) {

            return message;

        } else {

            JTextArea textArea = new JTextArea(message);
            textArea.setRows(25);
            textArea.setEditable(false);

            return new JScrollPane(textArea);
        }
    }

    private boolean exportNotUniqueTaxaMessage(StringBuilder messageBuilder) {

        final String[] options = new String[] { "Exportieren", "Abbrechen" };
        // showOptionDialog returns the chosen option's index, so only "Exportieren" at index 0
        // equals OK_OPTION; "Abbrechen", the default, and closing the dialog give false.
        return JOptionPane.showOptionDialog(
                getViewPanel().getComponent(),
                notUniqueTaxaMessage(messageBuilder),
                "Warnung",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[1]
        ) == JOptionPane.OK_OPTION;
    }

    /**
     * Scans every measurement row for the two duplicate flags and collects one message line per
     * distinct taxon key; it returns true when nothing was found, otherwise the user's choice in
     * the warning dialog.
     */
    private boolean checkExportUniqueConstraints(SimpleFilterModel mwDetailModel) {

        StringBuilder messageBuilder = new StringBuilder();
        Set<String> dupTaxons = new HashSet<>();

        for (int row = 0; row < mwDetailModel.getRowCount(); row++) {

            // The flags are read quietly and null counts as false, so rows without these values
            // are not reported.
            Boolean notUniqueForm = ViewModels.getValueAtQuietly(mwDetailModel, row, "DUP_SUBMERSE_FLUTEND", Boolean.class);
            Long probNr = ViewModels.getValueAt(mwDetailModel, row, "PROB_NR", Long.class);
            Integer dvNr = ViewModels.getValueAt(mwDetailModel, row, "DV_NR", Integer.class);
            Boolean newTaxa = ViewModels.getValueAt(mwDetailModel, row, "NEW_TAXA", Boolean.class);
            String freiTextTaxon = ViewModels.getValueAt(mwDetailModel, row, "FREITEXT_TAXON", String.class);

            // Key of probe number, DV_NR, new-taxa flag and free text; null parts become the text
            // "null", so equal nulls still match.
            String taxonKey = probNr + "/" + dvNr + "/" + newTaxa + "/" + freiTextTaxon;

            if (notUniqueForm != null && notUniqueForm) {

                // Set.add returns false for a key already seen, so a row with both flags set, or a
                // repeated taxon, yields only the first reason; e.g. both flags true gives only
                // the submerse/flutend line.
                if (dupTaxons.add(taxonKey)) {

                    messageBuilder.append(buildNotUniqueTaxonMessage(mwDetailModel, row, NOT_UNIQUE_REASON_SUB_FLUTEND)).append('\n');
                }
            }

            Boolean notUniqueCf = ViewModels.getValueAtQuietly(mwDetailModel, row, "DUP_CF", Boolean.class);

            if (notUniqueCf != null && notUniqueCf) {

                if (dupTaxons.add(taxonKey)) {

                    messageBuilder.append(buildNotUniqueTaxonMessage(mwDetailModel, row, NOT_UNIQUE_REASON_CF)).append('\n');
                }
            }
        }

        return messageBuilder.length() == 0 || exportNotUniqueTaxaMessage(messageBuilder);
    }

    /**
     * Order: load measurements, check uniqueness, where the user may cancel, ask for an XLSX path,
     * reload, write the file, then stamp; every early return still restores the selection in the
     * finally block.
     */
    private void doPhylibExport() throws Exception {
        
        getViewPanel().saveSelection();

        try {

            SimpleFilterModel mwDetailModel = retrieveMwModel(getViewPanel());

            if (!checkExportUniqueConstraints(mwDetailModel)) {

                return;
            }

            ExportFileDialog exportFileDialog = new ExportSaveFileDialog(getViewContext());
            exportFileDialog.removeChoosableFileFilter(exportFileDialog.getAcceptAllFileFilter());
            exportFileDialog.addChoosableFileFilter(ExportFileDialog.XLSX_FILE_FILTER);
            exportFileDialog.setFileFilter(ExportFileDialog.XLSX_FILE_FILTER);
            ViewModel model = getViewPanel().getViewModel();
            int nameColumnIndex = model.findColumn("AUFTRAG");
            // The default file name comes from AUFTRAG in the model's first row, e.g. "A17"
            // becomes "A17_fuerPhylib".
            String exportName = (String) model.getValueAt(0, nameColumnIndex);
            exportFileDialog.setSelectedFile(new File(exportName + "_fuerPhylib"));
            String filePath = exportFileDialog.getExportFilePath();

            // A null path means the file dialog was cancelled, so nothing is written or stamped.
            if (filePath == null) {

                return;
            }

            // Reloads the measurements, so the file reflects the stored state.
            mwDetailModel.refresh(null);

            int[] selected = getViewPanel().getJTable().getSelectedRows();

            exportXls(filePath, mwDetailModel, getViewPanel(), selected);
            // Stamped only once the file is written, so a failed export leaves the probes unstamped.
            updateExportDatum();
        } finally {

            getViewPanel().restoreSelection();
        }
    }

    /**
     * The first selected row alone decides between the FL and ST physio view and the export
     * profile, so at least one row must be selected, and later rows are assumed to share its type.
     */
    private static void exportXls(
            String filePath, SimpleFilterModel mwDetailModel,
            ViewPanel probenPanel, int[] selectedRows
    ) throws IOException, UserErrorException {

        ViewModel proben = probenPanel.getViewModel();

        String mstViewName = isFl(proben, selectedRows[0]) ? "PERLA_MST_PHYSIO_FL" : "PERLA_MST_PHYSIO_ST";
        ViewPanel mstDetail = ViewPanels.getDetail(probenPanel, mstViewName);
        ViewModel mstModel = mstDetail.getViewModel();
        // Loads the station data for the current master rows before PhylibHelpers reads it
        // together with the measurement model.
        mstModel.setMasterRows();
        mstModel.refresh(null);

        String profileName = PhylibHelpers.getExportProfileNameFor(proben, selectedRows[0], CmdPanelProbePerla::isFl);
        PhylibHelpers.exportXlsx(
                mwDetailModel, "PERLA_MW_PHYLIB",
                mstModel, mstViewName,
                profileName, filePath
        );
    }

    /**
     * Creates the import view with no data loaded and its detail type set to 1; init must run
     * before start, and both must run before the component is shown.
     */
    private ViewPanel generateImportPanel(String viewName) {

        ViewPanel importPanel = ViewPanelGenerator.generator(getViewContext())
                .viewName(viewName)
                .noData()
                .viewModifier(
                      (viewContext, viewDesc) -> viewDesc
                        .setDetailType(1)
                )
                .generateViewPanel();
        importPanel.init();
        importPanel.start();
        return importPanel;
    }

    private void showImportDialog(ViewPanel importPanel, String titel) {

        // Application-modal, so setVisible blocks until the dialog closes; it is disposed then.
        // Callers refresh only after the import has finished.
        JDialog dialog = new JDialog(getDialogOwner(), Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setTitle(titel);
        dialog.getContentPane().add(importPanel.getComponent());
        dialog.pack();
        dialog.setLocationRelativeTo(getViewPanel().getComponent());
        dialog.setVisible(true);
        dialog.dispose();
    }

    /**
     * The whole probe model is reloaded after the modal dialog closes; restoreSelection is not in
     * a finally block here, so an exception from the refresh skips it.
     */
    private void doPhylibImport() throws IOException {
        
        getViewPanel().saveSelection();

        ViewPanel importPanel = generateImportPanel("PERLA_WBT_ERGEBNIS_FL_IMP");
        showImportDialog(importPanel, MP_IMPORT_LABEL);

        getViewPanel().getViewModel().refresh(null);
        getViewPanel().restoreSelection();
    }

    private void doPerlodesImport() throws IOException {

        getViewPanel().saveSelection();

        // Same flow as doPhylibImport, only with the Perlodes import view and dialog title.
        ViewPanel importPanel = generateImportPanel("OFW_PERLODES_IMP");
        showImportDialog(importPanel, PERLODES_IMPORT_LABEL);

        getViewPanel().getViewModel().refresh(null);
        getViewPanel().restoreSelection();
    }

    public void prepareReceiver(Long probNr, int row) throws Exception {

        // not used for Perla
    }

    public void saveReceiver() throws Exception {

        // not used for Perla
    }
}
// CHECKSTYLE:ON
