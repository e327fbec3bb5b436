package xcnf.core.view.panel.cmd;

import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.util.OpenPdfUtils;
import xcnf.core.util.PdfFormConfiguration;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.model.ViewModel;

/**
 * A command panel writing the selected row of its view as a PDF from a form template: the text
 * fields of the template named like the view's columns get the row's values (as cells show them),
 * and the file {@code <createPdfName()><yyyyMMddHHmmss>.pdf} is opened in the system's viewer.
 * The template is the resource {@code template} next to the panel's class unless
 * {@link #loadTemplateResource()} finds it otherwise; it is loaded only when a PDF is made. A read
 * button (taking a filled form back) is not offered, and the configuration (the empty one adds
 * nothing to the filling by name) sets nothing yet.
 */
public class CmdPanelPdf extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;

	private final String template;
	private final boolean displayCreatePdfButton;

	public CmdPanelPdf(String template, boolean displayCreatePdfButton, boolean displayReadPdfButton, PdfFormConfiguration configuration) {
		this.template = template;
		this.displayCreatePdfButton = displayCreatePdfButton;
	}

	@Override
	public void init() {
		if (displayCreatePdfButton) {
			add(new XJButton(new AbstractAction(pdfCreateActionLabel()) {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent event) {
					try {
						if (createPdf() == null) {
							JOptionPane.showMessageDialog(CmdPanelPdf.this, "Bitte eine Zeile auswählen.", pdfCreateActionLabel(), JOptionPane.INFORMATION_MESSAGE);
						}
					} catch (IOException | RuntimeException failure) {
						Global.err(getViewContext(), failure.getMessage(), failure);
					}
				}
			}));
		}
	}

	/** The form template. */
	protected URL loadTemplateResource() {
		return getClass().getResource(template);
	}

	protected String pdfCreateActionLabel() {
		return "PDF erzeugen";
	}

	/** The start of the PDF file's name. */
	protected String createPdfName() {
		return getViewPanel().getViewDesc().getViewName() + " - ";
	}

	/** Writes the selected row into the template as a new file and opens it; null when no row is selected. */
	public Path createPdf() throws IOException {
		int row = JTables.selectedModelRowOf(getViewPanel().getJTable());
		if (row < 0) {
			return null;
		}
		URL templateResource = loadTemplateResource();
		if (templateResource == null) {
			throw new FileNotFoundException("Die PDF-Vorlage von " + getViewPanel().getViewDesc().getViewName() + " fehlt.");
		}
		ViewModel model = getViewPanel().getViewModel();
		Path file = OpenPdfUtils.newPdfFile(createPdfName());
		try (InputStream in = templateResource.openStream(); PDDocument document = Loader.loadPDF(in.readAllBytes())) {
			PDAcroForm form = document.getDocumentCatalog().getAcroForm();
			if (form != null) {
				for (PDField field : form.getFieldTree()) {
					int column = model.findColumn(field.getFullyQualifiedName());
					if (field instanceof PDTextField && column >= 0) {
						field.setValue(XcnfRenderer.toText(model.getValueAt(row, column)));
					}
				}
			}
			document.save(file.toFile());
		}
		OpenPdfUtils.open(file);
		return file;
	}

}
