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

	/**
	 * BITAND: H2's own takes no untyped parameter (BITAND(?, ...)), this one does; null if either
	 * is null.
	 */
	public static Long bitand(Long left, Long right) {
		return left == null || right == null ? null : left & right;
	}

}
