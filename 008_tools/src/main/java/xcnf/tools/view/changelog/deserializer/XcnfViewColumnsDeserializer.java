/*
 * Checks and writes the column rows of a view in the xcnf_column table, leaving the per-column SQL
 * and values to subclasses. existsSame counts the view's stored rows, then asks the subclass to
 * match each described column. deserialize sums the rows that each per-column write affects.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.Suppliers;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.tools.view.changelog.ViewDescription;

abstract class XcnfViewColumnsDeserializer extends XcnfViewDeserializer {

    protected static final Table TABLE = Table.dualBackedSourceOf("xcnf_column");
    protected static final Column VIEW_NAME_KEYCOLUMN = Column.of(TABLE, "view_name", null, true);
    private static final String COUNT_XCNF_COLUMN_SQL = Queries.countQueryOf(TABLE, new Column[]{VIEW_NAME_KEYCOLUMN});
    /**
     * Memoized, so columns() is first called on the first match check, after subclass
     * construction, and its result is then kept; any setting that columns() reads is fixed at that
     * moment.
     */
    protected final Supplier<String> matchesXcnfColumnSql = Suppliers.memoize(() -> Queries.matchesQueryOf(TABLE, this.columns()));

    XcnfViewColumnsDeserializer(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
        super(changeLogDeserializer);
    }

    protected abstract Column[] columns();

    public abstract void clear(final String viewName, final ViewDescription.Columns viewColumns);

    /**
     * Null columns mean no row may exist for the view. Otherwise the stored count must equal the
     * described count before each column is matched, so three stored rows against two described
     * columns fail at once.
     */
    public final boolean existsSame(final String viewName, final ViewDescription.Columns viewColumns) {
        final int columnCount = this.getJdbcTemplate()
                        .queryForObject(COUNT_XCNF_COLUMN_SQL, Integer.class, viewName);

        if (viewColumns == null) {
            return columnCount == 0;
        }

        final List<ViewDescription.Columns.Column> columns = viewColumns.getColumn();

        if (columns.size() != columnCount) {
            return false;
        }

        for (final ViewDescription.Columns.Column column : columns) {
            if (!this.existsSame(Objects.requireNonNull(viewName), column)) {
                return false;
            }
        }

        return true;
    }

    protected abstract boolean existsSame(final String viewName, final ViewDescription.Columns.Column column);

    /**
     * Returns 0 for null columns; a null viewName throws NullPointerException only once a column
     * is present.
     */
    public final int deserialize(final String viewName, final ViewDescription.Columns viewColumns) {
        int numberOfRowsAffected = 0;

        if (viewColumns == null) {
            return numberOfRowsAffected;
        }

        final List<ViewDescription.Columns.Column> columns = viewColumns.getColumn();

        for (final ViewDescription.Columns.Column column : columns) {
            numberOfRowsAffected += this.deserialize(Objects.requireNonNull(viewName), column);
        }

        return numberOfRowsAffected;
    }

    protected abstract int deserialize(final String viewName, final ViewDescription.Columns.Column column);

    /**
     * Key values in key order, view name then column name, each required non-null.
     */
    protected Object[] columnKeyValuesOf(final String viewName, final ViewDescription.Columns.Column column) {
        return new Object[]{Objects.requireNonNull(viewName), Objects.requireNonNull(column.getColumnName())};
    }
}
