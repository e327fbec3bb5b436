package xcnf.exportPackage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.swing.Functions;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.dialog.JOptionPanes;
import xcnf.core.view.datatransfer.ViewTransferable;
import xcnf.core.view.model.ViewModel;

/**
 * The standard export of a view's rows: the dialog of the EXPORT action lets the user pick an
 * export type (those disabled in the {@link XCNFSettings} are not offered) for all rows; the
 * XLSX_EXPORT action writes all rows to an Excel file.
 */
public class ExportDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** The export types of the dialog. */
	public enum GenericExportType {
		CLIPBOARD("In die Zwischenablage kopieren"), XLSX("Als Excel-Datei (XLSX) speichern"),
		/** Offered when an {@link IGisExport} is registered and the view has columns RW and HW. */
		GIS_TERM("Als GIS-Thema anzeigen");

		private final String label;

		GenericExportType(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	private GenericExportType chosenType;

	private ExportDialog(Component parent, ViewModel model, List<GenericExportType> types) {
		super(Functions.getWindow(parent), "Export: " + model.getCurrentTitle(), ModalityType.APPLICATION_MODAL);
		JPanel choices = new JPanel(new VerticalFlowLayout());
		choices.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		ButtonGroup group = new ButtonGroup();
		List<JRadioButton> buttons = new ArrayList<>();
		for (GenericExportType type : types) {
			JRadioButton button = new JRadioButton(type.toString(), buttons.isEmpty());
			group.add(button);
			buttons.add(button);
			choices.add(button);
		}
		JButton ok = new JButton(Labels.okLabel());
		ok.addActionListener(event -> {
			chosenType = types.get(IntStream.range(0, buttons.size()).filter(i -> buttons.get(i).isSelected()).findFirst().orElse(0));
			dispose();
		});
		JButton cancel = new JButton(Labels.cancelLabel());
		cancel.addActionListener(event -> dispose());
		JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		south.add(JDialogs.newOkCancelOptionPane(ok, cancel));
		getContentPane().add(choices, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(parent);
	}

	/** The EXPORT action: asks for the export type and exports all rows of the model that way. */
	public static void showExportDialog(Component parent, ViewModel model) {
		Optional<IGisExport> gisExport = ServiceLoader.load(IGisExport.class).findFirst();
		List<GenericExportType> types = new ArrayList<>();
		for (GenericExportType type : GenericExportType.values()) {
			if (!XCNFSettings.getDisabledExportTypes().contains(type) && (type != GenericExportType.GIS_TERM
					|| gisExport.isPresent() && model.findColumn("RW") >= 0 && model.findColumn("HW") >= 0)) {
				types.add(type);
			}
		}
		if (types.isEmpty()) {
			return;
		}
		ExportDialog dialog = new ExportDialog(parent, model, types);
		dialog.setVisible(true);
		if (dialog.chosenType == null) {
			return;
		}
		switch (dialog.chosenType) {
		case CLIPBOARD:
			ViewTransferable.copyToClipboard(model, IntStream.range(0, model.getRowCount()).toArray());
			break;
		case XLSX:
			exportXlsx(parent, model);
			break;
		case GIS_TERM:
			gisExport.get().addLayer(model, model.getCurrentTitle(), model.findColumn("RW"), model.findColumn("HW"),
					Math.max(0, model.findColumn("LABEL")), model.getKeyIndizes(), true);
			break;
		}
	}

	/** The XLSX_EXPORT action: asks for the file and writes all rows of the model to it. */
	public static void exportXlsx(Component parent, ViewModel model) {
		ExportSaveFileDialog fileDialog = new ExportSaveFileDialog(model.getViewContext());
		fileDialog.removeChoosableFileFilter(fileDialog.getAcceptAllFileFilter());
		fileDialog.setFileFilter(ExportFileDialog.XLSX_FILE_FILTER);
		Path file = fileDialog.getExportFilePath(Path.of(model.getViewDesc().getViewName() + ".xlsx"));
		if (file == null) {
			return;
		}
		try {
			XlsxExport.write(model, IntStream.range(0, model.getRowCount()).toArray(), file);
		} catch (IOException failure) {
			JOptionPanes.showErrorDialog(parent, "Die Datei " + file + " wurde nicht geschrieben.", "Export", failure, model.getViewContext());
		}
	}

}
