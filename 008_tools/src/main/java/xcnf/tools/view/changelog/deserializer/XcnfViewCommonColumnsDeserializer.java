/*
 * Stores and compares the full description of each view column in xcnf_column, together with its
 * capabilities through a capabilities deserializer supplied by the subclass. The tool_tip column
 * and its value come first, so skipping tooltips drops the first entry of both the column list and
 * the value array and keeps them aligned. A column matches only when its row matches field for
 * field and its capabilities match too. Clearing removes capability rows before column rows.
 */
package xcnf.tools.view.changelog.deserializer;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Queries;
import xcnf.tools.view.changelog.ViewDescription;

abstract class XcnfViewCommonColumnsDeserializer extends XcnfViewColumnsDeserializer {

    /**
     * Thirty-five columns ending with the two key columns, in the same order as the values from
     * columnValuesOf; the flag columns built with legacyBooleanOf receive values converted by
     * toUniversalBooleanValue.
     */
    private static final Column[] COLUMNS = new Column[]{Column.of(TABLE, "tool_tip"),
                    Column.of(TABLE, "column_label"), Column.of(TABLE, "mask_label"),
                    Column.of(TABLE, "table_syn"), Column.of(TABLE, "db_column"),
                    Column.of(TABLE, "column_expression"), Column.of(TABLE, "rs_index"),
                    Column.of(TABLE, "data_type"), Column.of(TABLE, "type_params"),
                    Column.of(TABLE, "editor_type"), Column.of(TABLE, "editor_params"),
                    Column.of(TABLE, "init_type"), Column.of(TABLE, "init_params"),
                    Column.of(TABLE, "update_type"), Column.of(TABLE, "update_params"),
                    Column.of(TABLE, "init_select"), Column.legacyBooleanOf(TABLE, "select_enabled"),
                    Column.of(TABLE, "sql_type"), Column.of(TABLE, "data_size"),
                    Column.of(TABLE, "data_precision"), Column.of(TABLE, "data_scale"),
                    Column.of(TABLE, "colour_nr"), Column.of(TABLE, "align_nr"),
                    Column.legacyBooleanOf(TABLE, "not_null"),
                    Column.legacyBooleanOf(TABLE, "usr_not_null"),
                    Column.legacyBooleanOf(TABLE, "dependent"),
                    Column.legacyBooleanOf(TABLE, "importable"),
                    Column.of(TABLE, "mask_pane"), Column.of(TABLE, "mask_position"),
                    Column.of(TABLE, "select_pane"), Column.of(TABLE, "select_position"),
                    Column.of(TABLE, "uri"), Column.of(TABLE, "comments"),
                    VIEW_NAME_KEYCOLUMN, Column.of(TABLE, "column_name", null, true)};
    private static final String DELETE_XCNF_COLUMN_SQL = Queries.deleteQueryOf(TABLE, new Column[]{VIEW_NAME_KEYCOLUMN});

    XcnfViewCommonColumnsDeserializer(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
        super(changeLogDeserializer);
    }

    @Override
    protected Column[] columns() {
        // With skipTooltips the copy starts at index 1, so the 35 columns become 34 without
        // tool_tip. The matches query keeps what this returned on its first call, so skipTooltips
        // must not change afterwards or the query and columnValuesOf would differ in length.
        return Arrays.copyOfRange(COLUMNS, this.getChangeLogDeserializer().skipTooltips() ? 1 : 0, COLUMNS.length);
    }

    protected abstract XcnfViewColumnCapabilitiesDeserializer
                    getXcnfViewColumnCapabilitiesDeserializer();

    @Override
    protected boolean existsSame(final String viewName, final ViewDescription.Columns.Column column) {
        final Object[] sqlArgs = this.columnValuesOf(viewName, column);

        // Exactly one row must match the bound values. Only then are the capabilities queried, so
        // a column whose own row differs is rejected without that second lookup.
        if (this.getJdbcTemplate().queryForObject(this.matchesXcnfColumnSql.get(),
                                                  Integer.class, doubleElementsOf(sqlArgs)) != 1) {
            return false;
        }

        return this.getXcnfViewColumnCapabilitiesDeserializer()
                        .existsSame(viewName, column.getColumnName(), column.getColumnCapabilities());
    }

    @Override
    public void clear(final String viewName, final ViewDescription.Columns viewColumns) {
        // Capability rows are cleared first with the same view and column list, so with null
        // columns both tables lose every row of the view.
        this.getXcnfViewColumnCapabilitiesDeserializer().clear(viewName, viewColumns);

        if (viewColumns == null) {
            this.getJdbcTemplate().update(DELETE_XCNF_COLUMN_SQL, Objects.requireNonNull(viewName));
        } else {
            // quotes inside names are doubled so they stay literal in the IN list
            final List<String> columnNames = viewColumns.getColumn()
                            .stream()
                            .map(column -> String.format("'%s'",
                                            String.valueOf(column.getColumnName()).replace("'", "''")))
                            .collect(Collectors.toList());
            // As in the capabilities table, the quoted names go into the SQL text while the view
            // name is bound; a name a'b is written as 'a''b'.
            final String sql = SqlTools.appendInCondition(new StringBuilder(DELETE_XCNF_COLUMN_SQL).append(" AND "),
                                                 "column_name", columnNames, true).toString();
            this.getJdbcTemplate().update(sql, Objects.requireNonNull(viewName));
        }
    }

    /**
     * Returns 35 values in COLUMNS order, with flags converted by
     * SqlTools.toUniversalBooleanValue; a null viewName or column name throws
     * NullPointerException. Each value sits at its column's index, so a new column must be added
     * at the same position in both arrays.
     */
    protected Object[] columnValuesOf(final String viewName, final ViewDescription.Columns.Column column) {
        final Object[] columnValues = new Object[]{column.getTooltip(), column.getColumnLabel(), column.getMaskLabel(),
                        column.getTableAlias(), column.getDbColumn(), column.getColumnExpression(),
                        column.getRsIndex(), column.getDataType(), column.getTypeParams(),
                        column.getEditorType(), column.getEditorParams(), column.getInitType(),
                        column.getInitParams(), column.getUpdateType(), column.getUpdateParams(),
                        column.getInitSelect(), SqlTools.toUniversalBooleanValue(column.isSelectEnabled()),
                        column.getSqlType(), column.getDataSize(), column.getDataPrecision(),
                        column.getDataScale(), column.getColourNr(), column.getAlignNr(),
                        SqlTools.toUniversalBooleanValue(column.isNotNull()),
                        SqlTools.toUniversalBooleanValue(column.isUsrNotNull()),
                        SqlTools.toUniversalBooleanValue(column.isHidden()),
                        SqlTools.toUniversalBooleanValue(column.isImportable()), column.getMaskPane(),
                        column.getMaskPosition(), column.getSelectPane(), column.getSelectPosition(),
                        column.getUri(), column.getComments(),
                        Objects.requireNonNull(viewName), Objects.requireNonNull(column.getColumnName())};

        // Drops the tooltip, the first value, exactly when columns() drops tool_tip.
        return this.getChangeLogDeserializer().skipTooltips()
                        ? Arrays.copyOfRange(columnValues, 1, columnValues.length)
                        : columnValues;
    }
}
