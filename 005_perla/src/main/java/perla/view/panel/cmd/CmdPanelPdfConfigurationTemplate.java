/*
 * Base for PDF command panels tied to one form type: the constructor passes an empty first
 * argument and that form's configuration to the parent, and the template resource is later
 * resolved from the same stored form type.
 */
package perla.view.panel.cmd;

import java.net.URL;

import perla.pdf.PdfFormConfigurationProvider;

import xcnf.core.view.panel.cmd.CmdPanelPdf;

public abstract class CmdPanelPdfConfigurationTemplate extends CmdPanelPdf {

	private static final long serialVersionUID = 1L;

	protected final PdfFormConfigurationProvider.PdfForm templateType;

	protected CmdPanelPdfConfigurationTemplate(PdfFormConfigurationProvider.PdfForm templateType, boolean displayCreatePdfButton, boolean displayReadPdfButton) {
		super("", displayCreatePdfButton, displayReadPdfButton, PdfFormConfigurationProvider.getConfigurationFor(templateType));
		this.templateType = templateType;
	}

	@Override
	protected URL loadTemplateResource() {
		return PdfFormConfigurationProvider.loadPdfFormFor(this.templateType);
	}
}
