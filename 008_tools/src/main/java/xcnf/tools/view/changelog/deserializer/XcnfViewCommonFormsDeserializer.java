/*
 * Supplies the column list, the delete statement and the bound values for view forms, keyed by
 * view name and mask_pane. columns() and formValuesOf both put tool_tip first and drop it together
 * when tooltips are skipped, so the thirteen values and columns stay aligned.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import java.sql.JDBCType;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Queries;
import xcnf.tools.view.changelog.ViewDescription;

abstract class XcnfViewCommonFormsDeserializer extends XcnfViewFormsDeserializer {

    private static final String DELETE_XCNF_TAB_SQL = Queries.deleteQueryOf(TABLE, new Column[]{VIEW_NAME_KEYCOLUMN});
    /**
     * An instance field, because pane_spec depends on isOracle: Oracle gets oracleClobOf, and
     * other databases get a plain CLOB column.
     */
    private final Column[] columns = new Column[]{Column.of(TABLE, "tool_tip", JDBCType.VARCHAR),
                    Column.of(TABLE, "pane_position", JDBCType.INTEGER),
                    Column.of(TABLE, "pane_columns", JDBCType.INTEGER),
                    Column.of(TABLE, "filter_value", JDBCType.INTEGER),
                    Column.of(TABLE, "pane_type", JDBCType.VARCHAR),
                    Column.of(TABLE, "pane_params", JDBCType.VARCHAR),
                    this.getChangeLogDeserializer().isOracle()
                                    ?
                                    Column.oracleClobOf(TABLE, "pane_spec")
                                    : Column
                                                    .of(TABLE, "pane_spec", JDBCType.CLOB),
                    Column.legacyBooleanOf(TABLE, "on_top", JDBCType.CHAR),
                    Column.of(TABLE, "cmd_panel_type", JDBCType.VARCHAR),
                    Column.of(TABLE, "cmd_panel_params", JDBCType.VARCHAR),
                    Column.of(TABLE, "status", JDBCType.INTEGER),
                    VIEW_NAME_KEYCOLUMN, Column.of(TABLE, "mask_pane", JDBCType.VARCHAR, true)};
    /**
     * Memoized so the copy is made once; the skipTooltips choice read then applies to every later
     * call.
     */
    private final Supplier<Column[]> columnsSupplier = Suppliers
                    .memoize(() -> Arrays.copyOfRange(this.columns, this.getChangeLogDeserializer().skipTooltips() ? 1 : 0, this.columns.length));

    XcnfViewCommonFormsDeserializer(
                    final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
        super(changeLogDeserializer);
    }

    @Override
    protected Column[] columns() {
        return this.columnsSupplier.get();
    }

    @Override
    public void clear(final String viewName, final ViewDescription.Forms viewForms) {
        if (viewForms == null) {
            this.getJdbcTemplate().update(DELETE_XCNF_TAB_SQL, Objects.requireNonNull(viewName));
        } else {
            // quotes inside names are doubled so they stay literal in the IN list
            final List<String> formNames = viewForms.getForm()
                            .stream()
                            .map(form -> String.format("'%s'",
                                            String.valueOf(form.getFormName()).replace("'", "''")))
                            .collect(Collectors.toList());
            final String sql = SqlTools.appendInCondition(new StringBuilder(DELETE_XCNF_TAB_SQL).append(" AND "),
                                                 "mask_pane", formNames, true).toString();
            this.getJdbcTemplate().update(sql, Objects.requireNonNull(viewName));
        }
    }

    @Override
    protected Object[] formValuesOf(final String viewName, final ViewDescription.Forms.Form form) {
        // A null pane params value becomes empty here and is stored as null again below.
        final String paneParams = Strings.nullToEmpty(form.getPaneParams());

        // A form whose own pane params equal the literal placed in the pane_params slot below is
        // rejected with IllegalArgumentException.
        if ("@@@".equals(paneParams)) {
            throw new IllegalArgumentException("@@@");
        }

        // By position, the literal @@@ goes to pane_params, and the form's pane params, with empty
        // turned to null, go to pane_spec. The form name is required non-null, while viewName is
        // passed unchecked.
        final Object[] columnValues = new Object[]{form.getTooltip(), form.getPanePosition(),
                        form.getPaneColumns(), form.getFilterValue(), form.getPaneType(), "@@@",
                        Strings.emptyToNull(paneParams), SqlTools.toUniversalBooleanValue(form.isOnTop()),
                        form.getCmdPanelType(), form.getCmdPanelParams(), form.getStatus(),
                        viewName, Objects.requireNonNull(form.getFormName())};
        return this.getChangeLogDeserializer().skipTooltips()
                        ? Arrays.copyOfRange(columnValues, 1, columnValues.length)
                        : columnValues;
    }
}
