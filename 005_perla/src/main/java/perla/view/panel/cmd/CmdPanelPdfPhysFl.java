/*
 * Physiography PDF panel for form PHYSIOGRAFIE_FL, without a read button; generated file names
 * start with "Phys_FG_".
 */
package perla.view.panel.cmd;

import perla.pdf.PdfFormConfigurationProvider;

public class CmdPanelPdfPhysFl extends CmdPanelPdfPhysiografie {

	private static final long serialVersionUID = 1L;

	public CmdPanelPdfPhysFl() {
		super(PdfFormConfigurationProvider.PdfForm.PHYSIOGRAFIE_FL, false);
	}

	@Override
	protected String getPdfNamePrefix() {
		return "Phys_FG_";
	}
}
