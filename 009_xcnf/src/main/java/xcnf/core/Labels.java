package xcnf.core;

/**
 * The texts of the standard buttons and questions.
 */
public final class Labels {

	private Labels() {
	}

	public static String okLabel() {
		return "OK";
	}

	public static String cancelLabel() {
		return "Abbrechen";
	}

	public static String deleteLabel() {
		return "L\u00f6schen";
	}

	/** Ends a question that names what is deleted, e.g. "Ausgewählte XCNF-View" + this. */
	public static String deleteViewLabel() {
		return " l\u00f6schen?";
	}

}
