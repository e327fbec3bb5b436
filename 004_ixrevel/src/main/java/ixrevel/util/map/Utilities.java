package ixrevel.util.map;

import java.util.regex.Pattern;

/**
 * Helpers of the maps in this package.
 */
final class Utilities {

	private Utilities() {
	}

	/**
	 * Turns a wildcard key into the regular expression {@link MatchMap} stores: {@code *} stands
	 * for any text, {@code +} for at least one character, everything else is literal.
	 *
	 * @param wildcards the key with {@code *} and/or {@code +}
	 * @param capture   whether each wildcard becomes a group that a value can refer to as
	 *                  {@code $1}, {@code $2}, ...
	 */
	static String regexFor(String wildcards, boolean capture) {
		final StringBuilder regex = new StringBuilder();
		int literalStart = 0;
		for (int i = 0; i < wildcards.length(); i++) {
			final char c = wildcards.charAt(i);
			if (c == '*' || c == '+') {
				if (i > literalStart)
					regex.append(Pattern.quote(wildcards.substring(literalStart, i)));
				regex.append(capture ? "(" : "(?:").append(c == '*' ? ".*" : ".+").append(')');
				literalStart = i + 1;
			}
		}
		if (literalStart < wildcards.length())
			regex.append(Pattern.quote(wildcards.substring(literalStart)));
		return regex.toString();
	}
}
