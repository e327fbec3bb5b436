package xcnf.core.util;

/**
 * How the fields of a PDF form are filled from a view's columns; the empty configuration fills
 * none.
 */
public final class PdfFormConfiguration {

	private static final PdfFormConfiguration EMPTY = new PdfFormConfiguration();

	private PdfFormConfiguration() {
	}

	public static PdfFormConfiguration empty() {
		return EMPTY;
	}

}
