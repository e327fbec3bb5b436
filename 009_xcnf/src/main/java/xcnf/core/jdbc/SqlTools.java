package xcnf.core.jdbc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers for building SQL text.
 */
public final class SqlTools {

	/** Oracle's limit on the items of one IN list. */
	private static final int MAX_IN_ITEMS = 1000;

	private SqlTools() {
	}

	/**
	 * The stored form of a legacy flag that every reader takes right, whether it tests for not
	 * null, decodes 'x' or compares with 0: 1 for true, null for false and null.
	 */
	public static Object toUniversalBooleanValue(Boolean value) {
		return Boolean.TRUE.equals(value) ? 1 : null;
	}

	/** Appends "expression in (v1,...)"; the values are SQL literals already. */
	public static StringBuilder appendInCondition(StringBuilder sql, String expression, Collection<String> literals) {
		return appendInCondition(sql, expression, new ArrayList<>(literals), false);
	}

	/**
	 * Appends "column [not] in (v1,...)" with the given SQL literals, split into groups of at most
	 * 1000 items; an empty list gives a condition that is false (in) or true (not in).
	 */
	public static StringBuilder appendInCondition(StringBuilder sql, String column, List<String> literals, boolean not) {
		if (literals.isEmpty()) {
			return sql.append(not ? "1=1" : "1=0");
		}
		sql.append('(');
		for (int from = 0; from < literals.size(); from += MAX_IN_ITEMS) {
			if (from > 0) {
				sql.append(not ? " and " : " or ");
			}
			sql.append(column).append(not ? " not in (" : " in (")
					.append(String.join(",", literals.subList(from, Math.min(from + MAX_IN_ITEMS, literals.size())))).append(')');
		}
		return sql.append(')');
	}

}
