package xcnf.core.jdbc.query;

/**
 * Writes a column's part of a statement in place of the default of a {@link Scope}.
 */
@FunctionalInterface
public interface ColumnMapper {

	enum Scope {
		/** "C=?" in the set list of an update; the mapped text must bind one value. */
		UPDATE,
		/** "d.C=s.C" in the update of a merge (d the table, s the selected values). */
		MERGE_UPDATE
	}

	String map(Column column);

}
