/*
 * Shared base for the physiography PDF panels: the create button is always shown, with a two-line
 * HTML caption, and the PDF name is built from the subclass prefix and the MST_NR of the table's
 * selected row.
 */
package perla.view.panel.cmd;

import perla.pdf.PdfFormConfigurationProvider;

import xcnf.core.swing.JTables;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public abstract class CmdPanelPdfPhysiografie extends CmdPanelPdfConfigurationTemplate {

	private static final long serialVersionUID = 1L;

	private static final String CREATE_PDF_ACTION_LABEL = "<html>Protokoll als<br>PDF ausgeben</html>";

	protected CmdPanelPdfPhysiografie(PdfFormConfigurationProvider.PdfForm templateType, boolean displayReadPdfButton) {
		super(templateType, true, displayReadPdfButton);
	}

	@Override
	protected String pdfCreateActionLabel() {
		return CREATE_PDF_ACTION_LABEL;
	}

	@Override
	protected String createPdfName() {
		final ViewModel model = this.getViewPanel().getViewModel();

		final int row = JTables.selectedModelRowOf(this.getViewPanel().getJTable());

		final String mstNr = ViewModels.getValueAt(model, row, "MST_NR", Long.class).toString();

		// Example: prefix "Phys_S_" and MST_NR 123 give "Phys_S_123 - "; MST_NR must be present
		// because toString is called on it.
		return this.getPdfNamePrefix() + mstNr + " - ";
	}

	/**
	 * Returns the prefix of all PDF files of the concrete sub class.
	 *
	 * @return The prefix of the PDF files.
	 */
	protected abstract String getPdfNamePrefix();
}
