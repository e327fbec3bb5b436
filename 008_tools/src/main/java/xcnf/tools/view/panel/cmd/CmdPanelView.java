/*
 * Provides the command panel beside a table of views, where each row names one view in its
 * VIEW_NAME column, and runs actions on the selected rows. It can open a view's definition or
 * data, rename it, reset user layouts, upgrade views, check their editors, and move view data in
 * and out as XDE archives or XML. init() builds the buttons and registers the actions, and every
 * later action reads the current table selection. Long-running work goes through SwingWorkers with
 * progress dialogs, after which the panel's model is refreshed and the saved selection restored.
 * The only state kept between calls is the remembered export directory and a lazily built
 * QueryBuilder.
 */
package xcnf.tools.view.panel.cmd;

import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.configurable.ConfigTypeImporter;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.Functions;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.DialogContext;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTickerMultiplexer;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.FileTools;
import xcnf.core.util.Lambdas;
import xcnf.core.util.Loggers;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescLovText;
import xcnf.core.view.column.EditDesc;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.xde.export.ViewDataExport;
import xcnf.core.view.xde.imports.ViewDataImport;
import xcnf.core.view.xde.imports.ViewDataImports;
import xcnf.core.view.xde.imports.ViewModelFiller;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportSaveFileDialog;
import xcnf.tools.command.Command;
import xcnf.tools.command.CommandExecutionException;
import xcnf.tools.command.DeleteUserViewLayout;
import xcnf.tools.view.changelog.deserializer.DeserializeOption;
import xcnf.tools.view.changelog.deserializer.StandardDeserializeOption;
import xcnf.tools.view.changelog.deserializer.XcnfDeserializer;
import xcnf.tools.view.changelog.serializer.XcnfSerializer;
import xcnf.tools.view.panel.ViewPanelView;

public final class CmdPanelView extends AbstractCmdPanel implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(CmdPanelView.class);

    private static final String UPGRADE_ACTION_NAME = "Upgrade";

    private static final String XML_EXPORT_ACTION_NAME = "XML-Export";

    private static final String VIEW_DATA_EXPORT_FILENAME = "viewDataExport.xde";

    /**
     * Read once when the class loads, from the system property named after this package plus
     * ".directory"; it is null when the property is unset, and it is only used as a starting point
     * when no export directory has been remembered yet.
     */
    private static final String DEFAULT_DIRECTORY = System.getProperty(CmdPanelView.class.getPackage().getName() + ".directory");

    /**
     * Directory remembered from the last XML export, so the next export dialog starts there; it
     * stays null until the first export is confirmed and takes precedence over DEFAULT_DIRECTORY.
     */
    private transient Path desiredExportDirectory;

    private final JPanel bottomPanel = new JPanel();

    /**
     * Memoized so that one QueryBuilder is created on the first showView call and the same
     * instance is reused for every later call.
     */
    private final transient Supplier<QueryBuilder> queryBuilderSupplier = Suppliers
            .memoize(() -> new QueryBuilder(getViewContext()));

    @Override
    public void init() {
        // The vertical flow stacks the three button rows built below in the order they are added:
        // top actions, XDE export/import, then XML export/import.
        setLayout(new VerticalFlowLayout());
        Action showAction = new AbstractAction("Show") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                showView();
            }
        };
        Action dataAction = new AbstractAction("Data") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                showData();
            }
        };
        Action renameAction = new AbstractAction("Rename") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                CmdPanelView.this.<ViewPanelView>getViewPanel().rename();
            }
        };
        Action upgradeAction = new UpgradeAction(UPGRADE_ACTION_NAME);
        Action xmlExportAction = new AbstractAction(XML_EXPORT_ACTION_NAME) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                xmlExport();
            }
        };
        // Show and Data are registered with unrestricted access, while Rename, Upgrade and
        // XML-Export need EDITABLE access; the same Action objects also back the buttons, so both
        // share enabled state and behaviour.
        final ActionHandler actionHandler = getViewPanel().getActionHandler();
        actionHandler.add(showAction, 4, ActionHandler.Access.UNRESTRICTED);
        actionHandler.add(dataAction, 4, ActionHandler.Access.UNRESTRICTED);
        actionHandler.add(renameAction, 4, ActionHandler.Access.EDITABLE);
        actionHandler.add(upgradeAction, 64, ActionHandler.Access.EDITABLE);
        actionHandler.add(xmlExportAction, 64, ActionHandler.Access.EDITABLE);
        JButton xdeExportButton = new XJButton("XDE-Export");
        // Checked export failures are reported to the user through Global.err instead of escaping
        // the Swing listener; a cancelled file chooser simply returns without error.
        xdeExportButton.addActionListener((ActionEvent e) -> {
            try {
                xdeExport();
            } catch (IOException | ViewDataExport.ExportException exc) {
                Global.err(getViewContext(), "Export fehlgeschlagen", exc);
            }
        });
        JButton xdeImportButton = new XJButton("XDE-Import");
        // Import failures, including a failure inside the background worker that xdeImport wraps
        // as an ImportException, are reported here; a cancelled worker has already been logged
        // inside xdeImport.
        xdeImportButton.addActionListener((ActionEvent e) -> {
            try {
                xdeImport();
            } catch (ViewDataImport.ImportException exc) {
                Global.err(getViewContext(), "Import fehlgeschlagen", exc);
            }
        });
        JButton resetLayoutButton = new XJButton("Reset Layout");
        resetLayoutButton.setToolTipText("Setzt die Benutzer Layout Einstellungen f\u00fcr die ausgew\u00e4hlten Views zur\u00fcck.");
        resetLayoutButton.addActionListener((ActionEvent e) -> {
            String message = "Wollen Sie wirklich die Benutzer Layout Einstellungen zur\u00fccksetzen?";
            Object[] options = {Labels.okLabel(), Labels.cancelLabel()};
            int answer = JOptionPane.showOptionDialog(getParent(), message, "Achtung",
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
            // only the OK option confirms; cancel or closing the dialog aborts
            if (answer != JOptionPane.YES_OPTION) {
                return;
            }
            try {
                resetLayout();
            } catch (Exception exc) {
                Global.err(getViewContext(), "Reset fehlgeschlagen", exc);
            }
        });
        JPanel topPanel = new JPanel();

        // Wrapping the shared Actions in buttons ties each button to the action registered with
        // the action handler above.
        topPanel.add(new XJButton(showAction));
        topPanel.add(new XJButton(dataAction));
        topPanel.add(new XJButton(renameAction));
        topPanel.add(resetLayoutButton);
        topPanel.add(new XJButton(upgradeAction));

        JButton checkViewButton = new XJButton("Check View");
        // Problems found in individual views are written to the progress dialog by testView and do
        // not reach this handler; only a failure of the worker itself surfaces as an
        // ExecutionException, and a cancel is just traced.
        checkViewButton.addActionListener(e -> {
            try {
                testEditors();
            } catch (ExecutionException exc) {
                Global.err(getViewContext(), exc);
            } catch (CancellationException exc) {
                logger.trace("canceled", exc);
            }
        });
        topPanel.add(checkViewButton);

        bottomPanel.add(xdeExportButton);
        bottomPanel.add(xdeImportButton);

        add(topPanel);
        add(bottomPanel);

        // XCNF Export / Import handling
        JButton xmlImportDryRunButton = new XJButton("XML-Import (Dry-Run)");
        JButton xmlImportButton = new XJButton("XML-Import");
        // The dry-run button passes the default deserialize options plus DRY_RUN, and its own text
        // becomes the progress dialog title.
        xmlImportDryRunButton.addActionListener((actionEvent) -> {
            xmlImport(xmlImportDryRunButton.getText(), dryRunOptions());
        });
        // No options are passed here, so the varargs array is empty and XcnfDeserializer applies
        // whatever it does without explicit options.
        xmlImportButton.addActionListener((actionEvent) -> {
            xmlImport(xmlImportButton.getText());
        });
        JPanel nextPanel = new JPanel();
        nextPanel.add(new XJButton(xmlExportAction));
        nextPanel.add(xmlImportDryRunButton);
        nextPanel.add(xmlImportButton);
        add(nextPanel);
    }

    private void testEditors() throws CancellationException, ExecutionException {
        // Runs in a cancellable background worker with a verbose dialog; progress counts views, so
        // with 3 selected rows the maximum is 3 and each tested view adds one.
        SwingWorkers.doInBackgroundVerboseCancellable((ProgressTracker tracker) -> {
            int[] selectedRows = JTables.selectedModelRowsOf(getViewPanel().getJTable());
            tracker.setMaximum(selectedRows.length);
            tracker.setPercentPainted(true);
            tracker.setIndeterminate(false);
            ViewModel model = (ViewModel) getViewPanel().getJTable().getModel();
            for (int row : selectedRows) {
                // The view name is taken from the VIEW_NAME column of the selected model row, as
                // every action in this panel does.
                String viewName = ViewModels.getValueAt(model, row, "VIEW_NAME", String.class);
                testView(viewName, tracker);
                tracker.increaseValue();
            }
            return null;
        }, JDialogs.newVerboseCancellableProgressDialogFactory(DialogContext.builder(getViewContext())
                .owner(Functions.getWindow(this)).title("Check View").build()));
    }

    /**
     * Generates a frame for the view with real data but restricted to at most one row, then tries
     * to build every editor of every column in select and edit mode. Any failure that escapes the
     * editor checks, including the view failing to open, is reported as one "Can't open view" line
     * and ends the check for that view only.
     */
    private void testView(String viewName, ProgressTracker tracker) {
        tracker.info(viewName);
        try {
            // "ROWNUM < 2" limits the loaded data to a single row, which is enough to give the
            // editors a value from row 0 while keeping the check quick.
            ViewModel viewModel = ViewFrameGenerator.generator(getViewContext()).viewName(viewName)
                    .noData(false).andWhere("ROWNUM < 2")
                    .generateViewFrame().getViewPanel().getViewModel();
            for (AbstractColumnDesc columnDesc : viewModel.getAllColumnDescs()) {
                viewModel.getViewPanel().getUpdater();
                ConfigTypeImporter.newImporterInstanceFrom(new ConfigTypeImporter(),
                        viewModel.getViewPanel(),
                        viewModel.getViewDesc().getImportAction());
                // The cast to EditDesc happens when the method reference is created, so a column
                // descriptor of another type throws here and is caught by the outer catch of this
                // view.
                testEditor(((EditDesc) columnDesc)::getSelectEditor, viewModel, columnDesc, tracker);
                testEditor(((EditDesc) columnDesc)::getEditor, viewModel, columnDesc, tracker);
                // LOV text columns have a third editor, the LOV editor, which is checked in the
                // same two modes.
                if (columnDesc instanceof ColumnDescLovText) {
                    ColumnDescLovText ldesc = (ColumnDescLovText) columnDesc;
                    testEditor(ldesc::getLovEditor, viewModel, columnDesc, tracker);
                }
            }
        } catch (Exception exc) {
            tracker.info("Can't open view " + viewName + " (" + exc.getMessage() + ")");
            logger.debug("view error", exc);
        }
    }

    private static void testEditor(Supplier<Editor<?>> editor,
            ViewModel viewModel, AbstractColumnDesc columnDesc, ProgressTracker tracker) {
        // Each editor is tried twice, first in select mode and then in edit mode, so one supplier
        // yields two checks.
        Stream.of(true, false).forEach(selectMode -> testEditor(editor, viewModel, columnDesc, tracker, selectMode));
    }

    private static void testEditor(Supplier<Editor<?>> editorSupplier,
            ViewModel viewModel, AbstractColumnDesc columnDesc, ProgressTracker tracker,
            boolean selectMode) {
        try {
            // A fresh editor is taken from the supplier for each mode, and building the mask cell
            // component for row 0 is the actual check; any exception is reported with view, column
            // and mode and does not stop the remaining checks.
            Editor editor = editorSupplier.get();
            editor.getMaskCellEditorComponent(viewModel, ViewModels.getValueAt(viewModel, 0, columnDesc.getColumnName()),
                    selectMode, 0, ViewModels.findColumn(viewModel, columnDesc.getColumnName()));
            // For LOV editors the LOV command panel must also resolve its destination index
            // against the model, which exercises the LOV's link to this view.
            if (editor instanceof LovEditor) {
                ((LovEditor) editor).getLovCmdPanel().getDstIndex(viewModel);
            }
        } catch (Exception exc) {
            tracker.info("Can't initialize editor in view " + viewModel.getViewDesc().getViewName()
                    + " on column " + columnDesc.getColumnName()
                    + (selectMode ? " (select mode)" : " (edit mode)") + " with message " + exc.getMessage());
            logger.debug("editorTest error", exc);
        }
    }

    private final void showView() {
        // Only the first selected row is used, so with several rows selected a single view opens.
        JTable viewTable = getViewPanel().getJTable();
        if (viewTable.getSelectedRowCount() == 0) {
            return;
        }
        ViewModel model = (ViewModel) getViewPanel().getJTable().getModel();
        int selectedRow = JTables.selectedModelRowOf(viewTable);
        String viewName = ViewModels.getValueAt(model, selectedRow, "VIEW_NAME", String.class);
        // Only the presence of a query is checked; when none can be built for the view, nothing
        // opens and no error is shown.
        Optional<Query> query = queryBuilderSupplier.get().buildQueryForView(viewName);
        if (!query.isPresent()) {
            return;
        }
        // noData() opens the view without loading rows, and the modifier below turns on the
        // configuration actions and rights so that table, mask, selection and layout can be
        // edited.
        ViewFrameGenerator generator = ViewFrameGenerator.generator(getViewContext()).viewName(viewName)
                .noData();
        generator.viewModifier((viewContext, viewDesc) -> {
            viewDesc.setSelectFirst(false);
            viewDesc.setViewable(true);
            ViewDescs.enableActionsForView(viewDesc, new StdFunc.ActionType[]{StdFunc.ActionType.CONFIG_TABLE, StdFunc.ActionType.CONFIG_MASK, StdFunc.ActionType.CONFIG_SELECT, StdFunc.ActionType.SAVE_LAYOUT});
            viewDesc.setCTableRight(true);
            viewDesc.setCMaskRight(true);
            viewDesc.setLayoutRight(true);
            viewDesc.setStdButtons(true);
        });
        ViewFrame viewFrame = generator.generateViewFrame();
        viewFrame.setVisible(true);
    }

    private final void showData() {
        // Unlike showView, the frame is generated with data loaded, and it is shown only when the
        // generator returned a frame.
        if (getViewPanel().getJTable().getSelectedRowCount() == 0) {
            return;
        }
        ViewModel model = (ViewModel) getViewPanel().getJTable().getModel();
        int row = JTables.selectedModelRowOf(getViewPanel().getJTable());
        String viewName = ViewModels.getValueAt(model, row, "VIEW_NAME", String.class);
        ViewFrameGenerator generator = ViewFrameGenerator.generator(getViewContext()).viewName(viewName);
        ViewFrame viewFrame = generator.generateViewFrame();
        if (viewFrame != null) {
            viewFrame.setVisible(true);
        }
    }

    private void xdeExport() throws IOException, ViewDataExport.ExportException {
        JTable table = getViewPanel().getJTable();
        int[] selectedRows = JTables.selectedModelRowsOf(table);
        ViewModel model = getViewPanel().getViewModel();
        // One selected view "ORDERS" proposes "ORDERS" as the file name, while two or more (or
        // none) propose "viewDataExport.xde".
        String proposedFilename = (selectedRows.length == 1)
                ? ViewModels.getValueAt(model, selectedRows[0], "VIEW_NAME", String.class)
                : VIEW_DATA_EXPORT_FILENAME;
        final String fileName = FileTools.retrieveXDEExportFileName(getViewContext(), proposedFilename);
        // A null name means the file dialog was cancelled, so nothing is written.
        if (fileName == null) {
            return;
        }
        final Path exportPath = Path.of(fileName);
        // Any earlier file at the chosen path is removed before the zip file system is opened on
        // it.
        Files.deleteIfExists(exportPath);
        try ( FileSystem zipFS = FileTools.newZipFileSystem(exportPath, true)) {
            // Every exported view is written below the archive's "/viewDataExport" directory; with
            // no rows selected the archive holds only that directory.
            final Path outDirectory = zipFS.getPath("/", "viewDataExport");
            Files.createDirectories(outDirectory);
            for (int selectedRow : selectedRows) {
                String viewname = ViewModels.getValueAt(model, selectedRow, "VIEW_NAME", String.class);
                // Each view gets its own freshly generated model with data, with select-first
                // switched off, and is exported one after another within the same archive.
                ViewModel viewModel = ViewModelGenerators.generateViewModel(getViewContext(), viewname, false, (viewContext, viewDesc) -> {
                    viewDesc.setSelectFirst(false);
                });
                ViewDataExport.export(viewModel, outDirectory);
            }
        }
    }

    private void xdeImport() throws ViewDataImport.ImportException {
        // The whole import runs in one background worker inside a transaction of the view context,
        // and the file is validated there before anything is read.
        final String fileName = FileTools.retrieveXDEImportFileName(getViewContext(), VIEW_DATA_EXPORT_FILENAME);
        if (fileName == null) {
            return;
        }
        try {
            SwingWorkers.doInBackgroundCancellable(new ViewContexts.TransactionalFunction<Void, Void>(getViewContext()) {
                @Override
                public Void applyInTransaction(Void input) throws InterruptedException, IOException {
                    Path importPath = Path.of(fileName);
                    if (logger.isDebugEnabled()) {
                        logger.debug("import file is readable: {}", Files.isReadable(importPath));
                        logger.debug("import file is writable: {}", Files.isWritable(importPath));
                    }
                    // Unreadable paths and paths that are not regular files, such as directories,
                    // are rejected with an ImportException before the importer is created.
                    if (!Files.isReadable(importPath)) {
                        throw new ViewDataImport.ImportException("Fehlende Leseberechtigung auf der zu importierenden Datei", null);
                    }
                    if (!importPath.toFile().isFile()) {
                        throw new ViewDataImport.ImportException("Gew\u00e4hlte Datei ist keine regul\u00e4re Datei", null);
                    }
                    ViewModelFiller importer = new ViewModelFiller(CmdPanelView.this.getViewContext());
                    // Link resolution is deferred on the filler before it is handed to
                    // ViewDataImport.
                    importer.setLinksDeferred(true);
                    ViewDataImport viewDataImport = new ViewDataImport(importer);
                    // The extension is compared case-insensitively: "/data/views.XML" is read from
                    // directory "/data" under the base name "views", while any other extension,
                    // such as ".xde", is treated as a zip archive.
                    if ("xml".equalsIgnoreCase(com.google.common.io.Files.getFileExtension(fileName))) {
                        viewDataImport.read(importPath.getParent(),
                                com.google.common.io.Files.getNameWithoutExtension(importPath.getFileName().toString()));
                    } else {
                        ViewDataImports.xdeImportFromZip(importPath, viewDataImport);
                    }
                    return null;
                }
            });
        } catch (CancellationException exc) {
            logger.debug("import canceled", exc);
        } catch (ExecutionException exc) {
            // A failure inside the worker is rethrown as an ImportException, so the button
            // listener reports it; a cancel only produces a debug log.
            throw new ViewDataImport.ImportException(exc);
        }
    }

    private final void resetLayout() throws Exception {
        // With nothing selected, no transaction is opened.
        JTable table = getViewPanel().getJTable();
        if (table.getSelectedRowCount() == 0) {
            return;
        }
        // All deletions for the selected views run in one transaction on the panel's view context,
        // passing its DataSource to deleteUserViewLayoutForSelection.
        ViewContexts.applyInTransaction(getViewPanel().getViewContext(), this::deleteUserViewLayoutForSelection);
    }

    private final Void deleteUserViewLayoutForSelection(DataSource dataSource) throws CommandExecutionException {
        ViewModel viewsViewModel = getViewPanel().getViewModel();
        int[] selectedRows = JTables.selectedModelRowsOf(getViewPanel().getJTable());
        // A single DeleteUserViewLayout command is reused for every selected view; the first
        // CommandExecutionException stops the loop and leaves the remaining views untouched.
        Command deleteUserViewLayout = new DeleteUserViewLayout(dataSource);
        for (int row : selectedRows) {
            Object viewName = ViewModels.getValueAt(viewsViewModel, row, "VIEW_NAME");
            deleteUserViewLayout.execute(viewName);
        }
        return null;
    }

    /* ---------------------------------- Upgrade -------------------------------------*/
    // upgrade
    private final class UpgradeAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public UpgradeAction(String name) {
            super(name);
        }

        /**
         * Commits pending edits first, saves the selection, runs the upgrade in the background and
         * then, whether it succeeded, failed or was cancelled, flags the tabbed panel's selection
         * as changed and reloads the table with the selection restored.
         */
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            try {
                // Committing before the upgrade ensures that unsaved edits in the table are not
                // lost by the refresh that follows.
                if (getViewPanel().isModified()) {
                    getViewPanel().doCommit();
                }
                getViewPanel().saveSelection();
                // A single selected view is upgraded silently with an idle tracker, while any
                // other count, including zero, opens a verbose cancellable progress dialog.
                if (getViewPanel().getJTable().getSelectedRowCount() == 1) {
                    SwingWorkers.<Void, Void>doInBackgroundCancellable(Lambdas.rethrowFunction(unused -> upgradeViews(ProgressTracker.idle())));
                } else {
                    SwingWorkers.doInBackgroundVerboseCancellable(Lambdas.rethrowFunction(this::upgradeViews),
                            JDialogs.newVerboseCancellableProgressDialogFactory(DialogContext.builder(getViewContext()).owner(Functions.getWindow(CmdPanelView.this)).title(UPGRADE_ACTION_NAME).build())
                    );
                }
            } catch (CancellationException ignored) {
                Loggers.logIgnoredThrowable(logger, ignored);
            } catch (ExecutionException failure) {
                Global.err(getViewContext(), "upgrade", failure);
            }
            TabbedViewPanel tvp = getViewPanel().getTabbedViewPanel();
            if (tvp != null) {
                tvp.setSelectionChanged(true);
            }
            refreshViewAndRestoreSelection();
        }

        /**
         * Every selected view is attempted even after a failure; only the last failure is kept and
         * thrown at the end. With views A, B and C where B fails, the log reads "Upgrade A ...",
         * "Upgrade B ...", "  -> failed.", "Upgrade C ...", "Finished with failures!", and B's
         * exception is thrown after progress reaches 3.
         */
        private Void upgradeViews(ProgressTracker tracker) throws UpgradeException {
            int[] selectedRows = JTables.selectedModelRowsOf(getViewPanel().getJTable());
            tracker.setIndeterminate(false);
            tracker.setPercentPainted(true);
            tracker.setMaximum(selectedRows.length);
            UpgradeException recentUpgradeException = null;
            // Messages go through the multiplexer, while the progress value is advanced directly
            // on the tracker.
            ProgressTickerMultiplexer ticker = new ProgressTickerMultiplexer(tracker);
            for (int selectedRow : selectedRows) {
                String viewName = getViewName(selectedRow);
                ticker.issue("Upgrade " + viewName + " ...");
                try {
                    upgradeView(viewName);
                } catch (UpgradeException failure) {
                    recentUpgradeException = failure;
                    ticker.issue("  -> failed.");
                }
                // Progress advances for failed views too, so the bar always reaches the number of
                // selected rows.
                tracker.increaseValue();
            }
            if (recentUpgradeException != null) {
                ticker.issue("Finished with failures!");
                throw recentUpgradeException;
            } else {
                ticker.issue("Finished!");
            }
            return null;
        }

        private String getViewName(int selectedRow) {
            ViewModel model = (ViewModel) getViewPanel().getJTable().getModel();
            return ViewModels.getValueAt(model, selectedRow, "VIEW_NAME", String.class);
        }

        private void upgradeView(String viewName) throws UpgradeException {
            // A new UpgradeProcessor is created for each view.
            new UpgradeProcessor(getViewContext())
                    .upgradeView(viewName);
        }
    }

    private void refreshViewAndRestoreSelection() {
        try {
            // Reloads the panel's model and then restores the selection, which for the upgrade
            // path is the one saved before it ran; a failed refresh is reported with the view's
            // title.
            getViewPanel().getViewModel().refresh(null);
            getViewPanel().restoreSelection();
        } catch (IOException failure) {
            Global.err(getViewContext(), String.format("Can't refresh view %s.", getViewPanel().getViewDesc().getViewTitle()), failure);
        }
    }

    /* ------------------------------ XCNF -------------------------------------------------*/
    private static final DeserializeOption[] dryRunOptions() {
        // Starts from the deserializer's default option set and adds DRY_RUN, so a dry run uses
        // the same options as a normal import plus that one.
        Set<DeserializeOption> dryRunOptions = XcnfDeserializer.defaultOptions();
        dryRunOptions.add(StandardDeserializeOption.DRY_RUN);
        return dryRunOptions.stream().toArray(DeserializeOption[]::new);
    }

    // Export
    private final void xmlExport() {
        JTable table = getViewPanel().getJTable();
        // With no selected rows, no dialog opens.
        if (table.getSelectedRowCount() == 0) {
            return;
        }
        ExportSaveFileDialog dialog = new ExportSaveFileDialog(getViewPanel().getViewContext());
        boolean zipSerialization = XcnfSerializer.isZipSerialization();
        // With zip serialization the user may pick a file or a directory; otherwise only a
        // directory can be chosen and the views are written into it.
        dialog.setFileSelectionMode(zipSerialization ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY);
        Path designatedExportDirectory = getDesiredExportDirectory();
        ViewModel viewsViewModel = getViewPanel().getViewModel();
        int[] selectedRows = JTables.selectedModelRowsOf(table);
        // In zip mode, with remembered directory "/exp", one selected view "ORDERS" proposes
        // "/exp/ORDERS.zip" and several views propose "/exp/views.zip"; without a directory the
        // bare file name is proposed. In directory mode the remembered directory itself is
        // proposed.
        Path exportFilePath = dialog.getExportFilePath(zipSerialization
                ? resolveDesiredExportFile(designatedExportDirectory,
                        (selectedRows.length == 1)
                        ? ViewModels.getValueAt(viewsViewModel, selectedRows[0], "VIEW_NAME", String.class) + ".zip"
                        : "views.zip")
                : designatedExportDirectory);
        if (exportFilePath == null) {
            return;
        }
        // The directory is remembered as soon as the user confirms, before the export runs, so it
        // is kept even if the export later fails or is cancelled.
        setDesiredExportDirectory(exportFilePath);
        // View names are read on the calling thread before the worker starts, so the background
        // serializer gets a fixed list.
        List<String> selectedViewNames = Arrays.stream(selectedRows)
                .mapToObj(selectedRow -> ViewModels.getValueAt(viewsViewModel, selectedRow, "VIEW_NAME", String.class))
                .collect(Collectors.toList());
        try {
            SwingWorkers.doInBackgroundVerboseCancellable(Lambdas.rethrowFunction(tracker -> {
                // The serializer writes all selected views to the chosen path in one call and
                // reports progress through the dialog's tracker.
                XcnfSerializer serializer = new XcnfSerializer(getViewPanel().getViewContext(),
                        exportFilePath, tracker);
                serializer.serialize(selectedViewNames);
                return null;
            }), JDialogs.newVerboseCancellableProgressDialogFactory(DialogContext.builder(getViewContext())
                    .owner(Functions.getWindow(CmdPanelView.this)).title(XML_EXPORT_ACTION_NAME).path(exportFilePath).build()));
        } catch (CancellationException cancelled) {
            Loggers.logIgnoredThrowable(logger, cancelled);
        } catch (ExecutionException handledInVerboseCancellableProgressDialog) {
            // The failure is only logged as masked here, since the verbose progress dialog handles
            // it.
            Loggers.logMaskedThrowable(logger, handledInVerboseCancellableProgressDialog);
        }
    }

    private final Path getDesiredExportDirectory() {
        // A remembered directory wins; otherwise the system-property default is used, and null is
        // returned when neither exists.
        if (desiredExportDirectory != null) {
            return desiredExportDirectory;
        } else {
            return DEFAULT_DIRECTORY == null ? null : Path.of(DEFAULT_DIRECTORY);
        }
    }

    private final void setDesiredExportDirectory(Path path) {
        // A chosen directory is stored as is, while a chosen file such as "/exp/views.zip" stores
        // its parent "/exp".
        desiredExportDirectory = Files.isDirectory(path) ? path : path.getParent();
    }

    private static final Path resolveDesiredExportFile(Path directory, String filename) {
        // A null directory leaves a bare file name, which Path resolves relative to the working
        // directory.
        return (directory == null) ? Path.of(filename) : directory.resolve(filename);
    }

    // Import
    private final void xmlImport(String title, DeserializeOption... deserializeOptions) {
        // The user may pick several files at once, filtered to XML, zip and jar; an empty start
        // name is passed as the suggested file.
        String[] importFilePaths = FileTools.retrieveImportFileNames(getViewContext(),
                "",
                new ExportFileDialog.ExtensionFileFilter[]{
                    ExportFileDialog.XML_FILE_FILTER,
                    ExportFileDialog.ZIP_FILE_FILTER,
                    ExportFileDialog.JAR_FILE_FILTER});
        // A null or empty result means the chooser was cancelled.
        if ((importFilePaths == null) || (importFilePaths.length == 0)) {
            return;
        }
        try {
            // All chosen files are wrapped as FileSystemResources and deserialized together in one
            // background call; the dialog is titled with the button text and shows the first
            // chosen path.
            SwingWorkers.doInBackgroundVerboseCancellable(Lambdas.rethrowFunction(tracker -> {
                // deserialize
                Resource[] resourcesToImport = Arrays.stream(importFilePaths)
                        .map(FileSystemResource::new)
                        .toArray(FileSystemResource[]::new);
                new XcnfDeserializer(getViewPanel().getViewContext(), tracker).deserialize(
                        resourcesToImport,
                        null,
                        deserializeOptions);
                return null;
            }), JDialogs.newVerboseCancellableProgressDialogFactory(DialogContext.builder(getViewContext())
                    .owner(Functions.getWindow(CmdPanelView.this)).title(title).path(Path.of(importFilePaths[0])).build()));
        } catch (CancellationException cancelled) {
            Loggers.logIgnoredThrowable(logger, cancelled);
        } catch (ExecutionException handledInVerboseCancellableProgressDialog) {
            Loggers.logMaskedThrowable(logger, handledInVerboseCancellableProgressDialog);
        }
        // The table is reloaded after every run, even a cancelled or failed one.
        refreshViewAndRestoreSelection();
    }
}
