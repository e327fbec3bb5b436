/*
 * Physiography PDF panel for form PHYSIOGRAFIE_ST, without a read button; generated file names
 * start with "Phys_S_".
 */
package perla.view.panel.cmd;

import perla.pdf.PdfFormConfigurationProvider;

public class CmdPanelPdfPhysSt extends CmdPanelPdfPhysiografie {

	private static final long serialVersionUID = 1L;

	public CmdPanelPdfPhysSt() {
		super(PdfFormConfigurationProvider.PdfForm.PHYSIOGRAFIE_ST, false);
	}

	@Override
	protected String getPdfNamePrefix() {
		return "Phys_S_";
	}
}
