/*
 * Maps each PDF form kind to a form configuration and to a PDF file stored beside this class. Both
 * maps are static and keyed by the enum, and the class cannot be instantiated.
 */
package perla.pdf;

import java.net.URL;
import java.util.EnumMap;
import java.util.Map;

import xcnf.core.util.PdfFormConfiguration;

public final class PdfFormConfigurationProvider {

	public static enum PdfForm {
		PHYSIOGRAFIE_FL, PHYSIOGRAFIE_ST;
	}

	private static final Map<PdfForm, PdfFormConfiguration> CONFIGURATIONS = new EnumMap<>(PdfForm.class);
	private static final Map<PdfForm, String> PDF_FORMS = new EnumMap<>(
			Map.of(PdfForm.PHYSIOGRAFIE_FL, "PhysiografieFL_BY.pdf",
					PdfForm.PHYSIOGRAFIE_ST, "PhysiografieSeen_BY.pdf")
	);

	private PdfFormConfigurationProvider() {
	}

	public static PdfFormConfiguration getConfigurationFor(PdfForm pdfForm) {
		// A form without an entry gets an empty configuration rather than null.
		return CONFIGURATIONS.getOrDefault(pdfForm, PdfFormConfiguration.empty());
	}

	public static URL loadPdfFormFor(PdfForm pdfForm) {
		// The file name resolves relative to this class's package, and getResource yields null
		// when the file is missing.
		return PdfFormConfigurationProvider.class.getResource(PDF_FORMS.get(pdfForm));
	}

}
