package xcnf.core.view.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFProperties;

/**
 * Resolves the parameters of view queries.
 */
public final class Queries {

	/** Annotation "@Parameter(name=value)": the value of a parameter the context has no property for. */
	static final String PARAMETER = "Parameter";

	/**
	 * String literals, quoted names and comments (group 0 only, kept as they are), "${name}"
	 * (group 1) and ":name" (group 2).
	 */
	private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|\"[^\"]*\"|--[^\\n]*|/\\*.*?\\*/|\\$\\{([^}]+)\\}|:([\\p{L}\\p{N}_]+)", Pattern.DOTALL);

	private Queries() {
	}

	/**
	 * Replaces each "${name}" by the parameter's value as SQL text and each ":name" by a '?' whose
	 * binding is the value. A parameter's value is the context's {@link XCNFProperties} property of
	 * that name, else the value of a "@Parameter(name=value)" annotation.
	 *
	 * @throws IllegalArgumentException
	 *             for a parameter without a value
	 */
	public static ViewQuery resolveQueryParameters(ViewContext viewContext, List<Annotation> annotations, String sql) {
		Map<String, String> defaults = new HashMap<>();
		for (Annotation annotation : annotations) {
			if (PARAMETER.equals(annotation.getName()) && annotation.getValue() != null) {
				String[] nameAndValue = annotation.getValue().split("=", 2);
				defaults.put(nameAndValue[0].trim(), nameAndValue.length > 1 ? nameAndValue[1].trim() : null);
			}
		}
		XCNFProperties properties = viewContext.getInstance(XCNFProperties.class);
		List<Object> bindings = new ArrayList<>();
		StringBuilder resolved = new StringBuilder();
		Matcher token = TOKEN.matcher(sql);
		while (token.find()) {
			String replacement = token.group();
			String name = token.group(1) != null ? token.group(1) : token.group(2);
			if (name != null) {
				String value = properties.getProperty(name);
				if (value == null && !defaults.containsKey(name)) {
					throw new IllegalArgumentException("no value for query parameter " + name + ": " + sql);
				}
				value = value != null ? value : defaults.get(name);
				if (token.group(1) != null) {
					replacement = value;
				} else {
					replacement = "?";
					bindings.add(value);
				}
			}
			token.appendReplacement(resolved, Matcher.quoteReplacement(replacement));
		}
		token.appendTail(resolved);
		return new ViewQuery(resolved.toString(), bindings);
	}

}
