/*
 * Compares and writes the capability rows of view columns kept in the xcnf_column_cap table. For
 * one view and column, existsSame counts the stored rows and then checks each described capability
 * against exactly one matching row. deserialize passes each capability to the subclass's write and
 * sums the affected rows. clear deletes rows for a whole view or for a list of its column names.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.Suppliers;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.tools.view.changelog.ViewDescription;

abstract class XcnfViewColumnCapabilitiesDeserializer extends XcnfViewDeserializer {

    protected static final Table TABLE = Table.dualBackedSourceOf("xcnf_column_cap");
    protected static final Column VIEW_NAME_KEYCOLUMN = Column.of(TABLE, "view_name", null, true);
    protected static final Column COLUMN_NAME_KEYCOLUMN = Column.of(TABLE, "column_name", null, true);
    /**
     * Order matters: columnCapabilityValuesOf returns values in this same order, editable first
     * and profile_nr last, and the matches query built from this array binds them by position.
     */
    protected static final Column[] COLUMNS = new Column[]{Column.of(TABLE, "editable"),
                    Column.of(TABLE, "writeable"), Column.of(TABLE, "readable"),
                    Column.of(TABLE, "viewable"), Column.of(TABLE, "disable_medit"),
                    VIEW_NAME_KEYCOLUMN, COLUMN_NAME_KEYCOLUMN, Column.of(TABLE, "profile_nr", null, true)};
    /**
     * Counts by view and column only, so the rows for every profile of one column are counted
     * together.
     */
    private static final String COUNT_XCNF_COLUMN_CAP_SQL = Queries.countQueryOf(TABLE,
                    new Column[]{VIEW_NAME_KEYCOLUMN, COLUMN_NAME_KEYCOLUMN});
    /**
     * Deletes by view name alone; clear appends a column-name condition when only some columns
     * should go.
     */
    private static final String DELETE_XCNF_COLUMN_CAP_SQL = Queries.deleteQueryOf(TABLE,
                    new Column[]{VIEW_NAME_KEYCOLUMN});
    private static final Supplier<String> MATCHES_XCNF_COLUMN_CAP_SQL = Suppliers.memoize(() -> Queries.matchesQueryOf(TABLE, COLUMNS));

    XcnfViewColumnCapabilitiesDeserializer(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
        super(changeLogDeserializer);
    }

    /**
     * True only when the table holds exactly the described capabilities. With null capabilities no
     * row may exist; otherwise the row count must equal the list size and each capability must
     * match a row. For example, two capabilities against three stored rows fail on the count
     * before any row is compared.
     */
    public final boolean existsSame(final String viewName, final String columnName,
                    final ViewDescription.Columns.Column.ColumnCapabilities columnCapabilities) {
        final int capabilityCount = this.getJdbcTemplate()
                        .queryForObject(COUNT_XCNF_COLUMN_CAP_SQL, Integer.class, viewName, columnName);

        if (columnCapabilities == null) {
            return capabilityCount == 0;
        }

        final List<ViewDescription.Columns.Column.ColumnCapabilities.ColumnCapability> capabilities = columnCapabilities.getColumnCapability();

        if (capabilities.size() != capabilityCount) {
            return false;
        }

        for (final ViewDescription.Columns.Column.ColumnCapabilities.ColumnCapability capability : capabilities) {
            if (!this.existsSame(viewName, columnName, capability)) {
                return false;
            }
        }

        return true;
    }

    /**
     * A row matches only when every capability field, the view, the column and the profile number
     * are equal; the count must be exactly 1.
     */
    private boolean existsSame(final String viewName, final String columnName,
                    final ViewDescription.Columns.Column.ColumnCapabilities.ColumnCapability capability) {
        final Object[] sqlArgs = this.columnCapabilityValuesOf(viewName, columnName, capability);

        return this.getJdbcTemplate()
                        .queryForObject(MATCHES_XCNF_COLUMN_CAP_SQL.get(), Integer.class, doubleElementsOf(sqlArgs)) == 1;
    }

    /**
     * With null columns every capability row of the view is removed; otherwise the described
     * column names feed a column_name condition added after the view condition.
     */
    public void clear(final String viewName, final ViewDescription.Columns viewColumns) {
        if (viewColumns == null) {
            this.getJdbcTemplate().update(DELETE_XCNF_COLUMN_CAP_SQL, Objects.requireNonNull(viewName));
        } else {
            // quotes inside names are doubled so they stay literal in the IN list
            final List<String> columnNames = viewColumns.getColumn()
                            .stream()
                            .map(column -> String.format("'%s'",
                                            String.valueOf(column.getColumnName()).replace("'", "''")))
                            .collect(Collectors.toList());
            // The names were quoted above, so a'b is written as 'a''b', and String.valueOf turns a
            // null name into 'null'; only the view name stays a bound parameter.
            final String sql = SqlTools.appendInCondition(new StringBuilder(DELETE_XCNF_COLUMN_CAP_SQL).append(" AND "),
                            "column_name", columnNames, true).toString();
            this.getJdbcTemplate().update(sql, Objects.requireNonNull(viewName));
        }
    }

    /**
     * Returns 0 for null capabilities without touching the database.
     */
    public final int deserialize(final String viewName, final String columnName,
                    final ViewDescription.Columns.Column.ColumnCapabilities columnCapabilities) {
        int numberOfRowsAffected = 0;

        if (columnCapabilities == null) {
            return numberOfRowsAffected;
        }

        final List<ViewDescription.Columns.Column.ColumnCapabilities.ColumnCapability> capabilities = columnCapabilities.getColumnCapability();

        for (final ViewDescription.Columns.Column.ColumnCapabilities.ColumnCapability capability : capabilities) {
            numberOfRowsAffected += this.deserialize(viewName, columnName, capability);
        }

        return numberOfRowsAffected;
    }

    protected abstract int deserialize(final String viewName, final String columnName,
                    final ViewDescription.Columns.Column.ColumnCapabilities.ColumnCapability capability);

    /**
     * Gives the three key values in order: view, column and profile number. A null profile number
     * throws NullPointerException.
     */
    protected Object[] columnCapabilityKeyValuesOf(final String viewName, final String columnName,
                    final ViewDescription.Columns.Column.ColumnCapabilities.ColumnCapability capability) {
        return new Object[]{viewName, columnName, Objects.requireNonNull(capability.getProfileNr())};
    }

    /**
     * Editable, writable and profile number must be non-null, while the three flags go through
     * SqlTools.toUniversalBooleanValue; disable_medit takes isNotMultiEditable.
     */
    protected Object[] columnCapabilityValuesOf(final String viewName, final String columnName,
                    final ViewDescription.Columns.Column.ColumnCapabilities.ColumnCapability capability) {

        return new Object[]{Objects.requireNonNull(capability.getEditable()),
                        Objects.requireNonNull(capability.getWritable()),
                        SqlTools.toUniversalBooleanValue(capability.isReadable()),
                        SqlTools.toUniversalBooleanValue(capability.isViewable()),
                        SqlTools.toUniversalBooleanValue(capability.isNotMultiEditable()),
                        viewName, columnName, Objects.requireNonNull(capability.getProfileNr())};
    }
}
