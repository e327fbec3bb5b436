package ixrevel.ui.importwizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXHeader;

/**
 * A step of the import wizard: a banner on top of the wizard pane, into which a step lays out its
 * options and the table that previews the data ({@link ImportWizardComponents#getPreviewTableModel()}).
 */
public abstract class AbstractPreviewWizardPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final ImportWizardComponents importWizardComponents;

	private final JXHeader banner = new JXHeader();
	private final JPanel wizardPane = new JPanel();

	protected final JTable previewTable = new JTable();
	protected final JScrollPane previewScrollPane = new JScrollPane(previewTable);

	protected AbstractPreviewWizardPanel(ImportWizardComponents importWizardComponents) {
		super(new BorderLayout());
		this.importWizardComponents = importWizardComponents;
		add(banner, BorderLayout.NORTH);
		add(wizardPane, BorderLayout.CENTER);
	}

	public void setBannerTitle(String title) {
		banner.setTitle(title);
	}

	public void setBannerText(String text) {
		banner.setDescription(text);
	}

	protected Container getWizardPane() {
		return wizardPane;
	}

	protected Component createDefaultSeparator() {
		return new JSeparator();
	}

	public ImportWizardComponents getImportWizardComponents() {
		return importWizardComponents;
	}

	protected <P extends AbstractPreviewWizardPanel> P getWizardPanel(Class<P> panelClass) {
		return importWizardComponents.getWizardPanel(panelClass);
	}

	protected void switchPanel(AbstractPreviewWizardPanel panel) {
		importWizardComponents.switchPanel(panel);
	}

	/**
	 * Lets the user go on from this step once the preview shows rows to read.
	 */
	void toggleDirectSwitchToReadWizardPanel() {
		importWizardComponents.nextButton.setEnabled(previewTable.getRowCount() > 0);
	}

	/**
	 * Called each time the step is shown.
	 */
	public void update() {
		updatePreviewTableModel();
		toggleDirectSwitchToReadWizardPanel();
	}

	/**
	 * Shows the wizard's current preview model in the preview table.
	 */
	void updatePreviewTableModel() {
		final TableModel previewTableModel = importWizardComponents.getPreviewTableModel();
		if (previewTable.getModel() != previewTableModel)
			previewTable.setModel(previewTableModel);
	}

	/**
	 * Returns to the previous step.
	 */
	public void back() {
		importWizardComponents.back();
	}

	/**
	 * Goes on to the next step; a step without one does nothing.
	 */
	public void next() {
	}
}
