package xcnf.core.jdbc.query;

/**
 * A table the {@link Queries} builders write SQL for.
 */
public final class Table {

	private final String name;
	private final boolean dualBackedSource;

	private Table(String name, boolean dualBackedSource) {
		this.name = name;
		this.dualBackedSource = dualBackedSource;
	}

	public static Table of(String name) {
		return new Table(name, false);
	}

	/** A table that may also be filled by a merge from a select on DUAL. */
	public static Table dualBackedSourceOf(String name) {
		return new Table(name, true);
	}

	public String getName() {
		return name;
	}

	public boolean isDualBackedSource() {
		return dualBackedSource;
	}

	@Override
	public String toString() {
		return name;
	}

}
