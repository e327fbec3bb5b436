package xcnf.core.util;

/**
 * How a PDF form is filled beyond its fields named like the view's columns, which get the
 * selected row's values; the empty configuration adds nothing.
 */
public final class PdfFormConfiguration {

	private static final PdfFormConfiguration EMPTY = new PdfFormConfiguration();

	private PdfFormConfiguration() {
	}

	public static PdfFormConfiguration empty() {
		return EMPTY;
	}

}
