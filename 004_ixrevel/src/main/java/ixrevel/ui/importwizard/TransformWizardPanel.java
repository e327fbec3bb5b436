package ixrevel.ui.importwizard;

import java.awt.BorderLayout;

/**
 * The step after {@link TypeWizardPanel}: shows the data as converted with the column formats
 * chosen there. It is the last step.
 */
final class TransformWizardPanel extends AbstractPreviewWizardPanel {

	private static final long serialVersionUID = 1L;

	TransformWizardPanel(final ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		setBannerTitle("Umgewandelte Daten");
		setBannerText("Die Daten in den gewählten Spaltenformaten.");
		getWizardPane().setLayout(new BorderLayout());
		getWizardPane().add(previewScrollPane, BorderLayout.CENTER);
	}

	@Override
	public void update() {
		updatePreviewTableModel();
		getImportWizardComponents().nextButton.setEnabled(false);
	}
}
