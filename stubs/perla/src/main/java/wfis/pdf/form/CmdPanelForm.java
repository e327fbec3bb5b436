// Stand-in for wfis.pdf.form.CmdPanelForm of the PDF form library PERLA uses (not part of this
// code base): the command panel of a view with form tabs, and the form tab written as a PDF.
package wfis.pdf.form;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import xcnf.core.util.OpenPdfUtils;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public class CmdPanelForm extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;

	/** The form tab at index of the panel's tabs. */
	public static FormMaskPane getFormMaskPaneFromTabbedPaneAt(ViewPanel viewPanel, int index) {
		return new FormMaskPane(viewPanel.getTabbedViewPanel().getTitleAt(index), viewPanel.getTabbedViewPanel().getComponentAt(index));
	}

	/** A form tab: its labels and fields, in their order, make the lines of the PDF. */
	public static final class FormMaskPane {

		private final String title;
		private final Component mask;

		FormMaskPane(String title, Component mask) {
			this.title = title;
			this.mask = mask;
		}

		/** Writes the form as a PDF to a temporary file and opens it (its caller prints none and names no file). */
		public void doPdf(boolean print, Path file) throws IOException {
			Path pdf = Files.createTempFile(title, ".pdf");
			List<String> lines = new ArrayList<>();
			lines.add(title);
			collect(mask, lines);
			try (PDDocument document = new PDDocument()) {
				PDPage page = new PDPage();
				document.addPage(page);
				try (PDPageContentStream content = new PDPageContentStream(document, page)) {
					content.beginText();
					content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 11);
					content.setLeading(16);
					content.newLineAtOffset(50, page.getMediaBox().getHeight() - 60);
					for (String line : lines) {
						content.showText(line);
						content.newLine();
					}
					content.endText();
				}
				document.save(pdf.toFile());
			}
			OpenPdfUtils.open(pdf);
		}

		private static void collect(Component component, List<String> lines) {
			if (component instanceof JLabel) {
				lines.add(((JLabel) component).getText());
			} else if (component instanceof JTextComponent) {
				lines.add("    " + ((JTextComponent) component).getText());
			} else if (component instanceof Container) {
				for (Component child : ((Container) component).getComponents()) {
					collect(child, lines);
				}
			}
		}

	}

}
