package xcnf.core.view.query;

/**
 * An annotation of a view query: a line {@code @Name} or {@code @Name(value)} of the query text
 * (see {@link Annotations}).
 */
public final class Annotation {

	private final String name;
	private final String value;

	public Annotation(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/** The text between the parentheses, null for an annotation without them. */
	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "@" + name + (value == null ? "" : "(" + value + ")");
	}

}
