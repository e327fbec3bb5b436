package xcnf.core.db;

/**
 * Oracle functions that the given SQL calls and H2 lacks, registered as aliases by the schema
 * script.
 */
public final class OracleFunctions {

	private OracleFunctions() {
	}

	/** TO_CLOB: the text as it is (H2 concatenates and returns long texts without a CLOB). */
	public static String toClob(String text) {
		return text;
	}

}
