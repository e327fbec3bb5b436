/*
 * Matches a view's configuration against its row in xcnf_view and lays out the values for that
 * row; writing the row is left to subclasses through deserialize. The columns array and
 * configurationValuesOf list their entries in the same order, ending with the view_name key.
 * existsSame binds those values to a matching query that is built lazily from columns. The view
 * query text is spread over vq1 to vq5 in pieces of at most 4000 characters. The JDBC type of the
 * configuration column depends on whether the change log deserializer reports Oracle.
 */
package xcnf.tools.view.changelog.deserializer;

import static com.google.common.base.Splitter.fixedLength;
import static com.google.common.base.Strings.nullToEmpty;
import static com.google.common.base.Suppliers.memoize;
import static com.google.common.collect.Lists.newArrayList;
import static java.util.Objects.requireNonNull;
import static xcnf.core.jdbc.SqlTools.toUniversalBooleanValue;
import static xcnf.core.jdbc.query.Column.legacyBooleanOf;
import static xcnf.core.jdbc.query.Column.of;
import static xcnf.core.jdbc.query.Column.oracleClobOf;
import static xcnf.core.jdbc.query.Queries.matchesQueryOf;

import java.sql.JDBCType;
import java.util.List;
import java.util.function.Supplier;

import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Table;
import xcnf.tools.view.changelog.ViewDescription.Configuration;
import xcnf.tools.view.changelog.deserializer.XcnfDeserializer.ChangeLogDeserializer;

abstract class XcnfViewConfigurationDeserializer extends XcnfViewDeserializer {

    protected final static Table TABLE = Table.dualBackedSourceOf("xcnf_view");
    /**
     * The key column is the last entry of columns, and its value, the view name, is the last value
     * from configurationValuesOf.
     */
    protected final static Column VIEW_NAME_KEYCOLUMN = of(TABLE, "view_name", null, true);
    /**
     * This is an instance field, not static, because the configuration column depends on
     * getChangeLogDeserializer().isOracle(). Instance initializers run after the superclass
     * constructor returns, so that call happens only once super(changeLogDeserializer) has
     * completed. Position matters: each entry pairs with the value at the same index in
     * configurationValuesOf, so a column added here needs a value at the same place there.
     */
    protected final Column[] columns = {
            of(TABLE, "relevant_nr"),
            of(TABLE, "view_comment"),
            of(TABLE, "view_title"),
            of(TABLE, "short_title"),
            of(TABLE, "vq1"),
            of(TABLE, "vq2"),
            of(TABLE, "vq3"),
            of(TABLE, "vq4"),
            of(TABLE, "vq5"),
            legacyBooleanOf(TABLE, "contains_where"),
            of(TABLE, "view_order"),
            of(TABLE, "insert_statements"),
            of(TABLE, "update_statements"),
            of(TABLE, "delete_statements"),
            of(TABLE, "view_keys"),
            of(TABLE, "select_interval"),
            of(TABLE, "select_max"),
            of(TABLE, "panel_type"),
            of(TABLE, "panel_params"),
            of(TABLE, "model_type"),
            of(TABLE, "model_params"),
            of(TABLE, "sel_panel_type"),
            of(TABLE, "sel_panel_params"),
            of(TABLE, "cmd_panel_type"),
            of(TABLE, "cmd_panel_params"),
            of(TABLE, "validator"),
            of(TABLE, "creator"),
            of(TABLE, "updater"),
            legacyBooleanOf(TABLE, "view_table"),
            legacyBooleanOf(TABLE, "select_first"),
            of(TABLE, "sort_column"),
            of(TABLE, "dup_columns"),
            of(TABLE, "copy_desc"),
            of(TABLE, "paste_desc"),
            legacyBooleanOf(TABLE, "new_cascade"),
            legacyBooleanOf(TABLE, "wrap_export"),
            of(TABLE, "m_expert_level"),
            of(TABLE, "key_type"),
            of(TABLE, "ac_sql"),
            legacyBooleanOf(TABLE, "delete_allowed"),
            of(TABLE, "ac_table_index"),
            of(TABLE, "agent_column"),
            legacyBooleanOf(TABLE, "config_table"),
            legacyBooleanOf(TABLE, "config_filter"),
            legacyBooleanOf(TABLE, "config_mask"),
            legacyBooleanOf(TABLE, "config_select"),
            legacyBooleanOf(TABLE, "select_button"),
            legacyBooleanOf(TABLE, "export_button"),
            legacyBooleanOf(TABLE, "save_layout"),
            legacyBooleanOf(TABLE, "sort_button"),
            legacyBooleanOf(TABLE, "up_down"),
            legacyBooleanOf(TABLE, "expand_reduce"),
            legacyBooleanOf(TABLE, "insert_button"),
            legacyBooleanOf(TABLE, "insert_copy"),
            legacyBooleanOf(TABLE, "delete_button"),
            legacyBooleanOf(TABLE, "refresh_button"),
            legacyBooleanOf(TABLE, "copy_button"),
            legacyBooleanOf(TABLE, "paste_button"),
            legacyBooleanOf(TABLE, "save_button"),
            legacyBooleanOf(TABLE, "save_action"),
            legacyBooleanOf(TABLE, "column_optimized"),
            legacyBooleanOf(TABLE, "cross_table"),
            of(TABLE, "detail_type"),
            legacyBooleanOf(TABLE, "tabbed_pane"),
            legacyBooleanOf(TABLE, "std_buttons"),
            of(TABLE, "import_action"),
            of(TABLE, "hist_spec"),
            of(TABLE, "custom_props"),
            of(TABLE, "properties"),
            of(TABLE, "uri"),
            getChangeLogDeserializer().isOracle()
                    ? oracleClobOf(TABLE, "configuration")
                    : of(TABLE, "configuration", JDBCType.CLOB),
            VIEW_NAME_KEYCOLUMN
    };
    /**
     * The query text is built on the first get and then reused for this instance. It reads
     * this.columns, which is declared, and so initialized, earlier, so it includes the
     * Oracle-dependent configuration column.
     */
    private final Supplier<String> matchesXcnfViewSql =
            memoize(() -> matchesQueryOf(TABLE, this.columns));

    XcnfViewConfigurationDeserializer(final ChangeLogDeserializer changeLogDeserializer) {
        super(changeLogDeserializer);
    }

    /**
     * Returns true only when the matching query counts exactly one row; no row or several rows
     * give false. The values come from configurationValuesOf, so a view query that is too long, or
     * a null view name, throws before any SQL runs.
     */
    public boolean existsSame(String viewName,
                              Integer relevant,
                              Configuration viewConfiguration) {
        final Object[] sqlArgs = configurationValuesOf(viewName, relevant, viewConfiguration);
        return getJdbcTemplate()
                .queryForObject(matchesXcnfViewSql.get(), Integer.class, doubleElementsOf(sqlArgs))
                == 1;
    }

    /**
     * Subclasses implement the write, reusing the column layout and the value order defined here.
     */
    public abstract int deserialize(String viewName,
                                    Integer relevant,
                                    Configuration viewConfiguration);

    /**
     * The single bind value for the view_name key; a null view name throws NullPointerException
     * instead of producing a null key.
     */
    protected static Object[] configurationKeyValuesOf(String viewName) {
        return new Object[]{requireNonNull(viewName)};
    }

    /**
     * Produces values in columns order, from relevant_nr first to view_name last. Flags pass
     * through toUniversalBooleanValue to suit the legacy boolean columns, and a null view name
     * throws NullPointerException.
     */
    protected static Object[] configurationValuesOf(String viewName,
                                                    Integer relevant,
                                                    Configuration viewConfiguration) {
        // A null query is treated as empty text, then cut into pieces of 4000 characters with a
        // shorter last piece; a 9000-character query gives pieces of 4000, 4000 and 1000. The
        // pieces are copied into an ArrayList so that the vq1 value can be removed from the list
        // below.
        List<String> splittedQuery =
                newArrayList(fixedLength(4000)
                        .split(nullToEmpty(viewConfiguration.getQuery())));
        // More than five pieces cannot fit into vq1 to vq5, so anything over 20000 characters is
        // rejected; 20001 characters give six pieces and throw. Array elements are evaluated left
        // to right, so the size tests for vq2 to vq5 see the list after the last piece has been
        // removed. With the three pieces above, vq1 gets the 1000-character piece, vq2 and vq3 get
        // the two full pieces, and vq4 and vq5 are null.
        if (splittedQuery.size() > 5) {
            throw new IllegalArgumentException("Value exceeds 5*4000 characters.");
        }

        // vq1 takes the last chunk, vq2..vq5 take the remaining chunks in order
        return new Object[]{
                relevant,
                viewConfiguration.getViewComment(),
                viewConfiguration.getViewTitle(),
                viewConfiguration.getShortTitle(),
                splittedQuery.isEmpty()
                        ? null
                        : splittedQuery.remove(splittedQuery.size() - 1),
                splittedQuery.size() > 0
                        ? splittedQuery.get(0)
                        : null,
                splittedQuery.size() > 1
                        ? splittedQuery.get(1)
                        : null,
                splittedQuery.size() > 2
                        ? splittedQuery.get(2)
                        : null,
                splittedQuery.size() > 3
                        ? splittedQuery.get(3)
                        : null,
                toUniversalBooleanValue(viewConfiguration.isContainsWhere()),
                viewConfiguration.getViewOrder(),
                viewConfiguration.getInsertStatements(),
                viewConfiguration.getUpdateStatements(),
                viewConfiguration.getDeleteStatements(),
                viewConfiguration.getViewKeys(),
                viewConfiguration.getSelectInterval(),
                viewConfiguration.getSelectMax(),
                viewConfiguration.getPanelType(),
                viewConfiguration.getPanelParams(),
                viewConfiguration.getModelType(),
                viewConfiguration.getModelParams(),
                viewConfiguration.getSelPanelType(),
                viewConfiguration.getSelPanelParams(),
                viewConfiguration.getCmdPanelType(),
                viewConfiguration.getCmdPanelParams(),
                viewConfiguration.getValidator(),
                viewConfiguration.getCreator(),
                viewConfiguration.getUpdater(),
                toUniversalBooleanValue(viewConfiguration.isViewTable()),
                toUniversalBooleanValue(viewConfiguration.isSelectFirst()),
                viewConfiguration.getSortColumn(),
                viewConfiguration.getDupColumns(),
                viewConfiguration.getCopyDesc(),
                viewConfiguration.getPasteDesc(),
                toUniversalBooleanValue(viewConfiguration.isNewCascade()),
                toUniversalBooleanValue(viewConfiguration.isWrapExport()),
                viewConfiguration.getExpertLevel(),
                viewConfiguration.getKeyType(),
                viewConfiguration.getAcSql(),
                toUniversalBooleanValue(viewConfiguration.isDeleteAllowed()),
                viewConfiguration.getAcTableIndex(),
                viewConfiguration.getAgentColumn(),
                toUniversalBooleanValue(viewConfiguration.isConfigTable()),
                toUniversalBooleanValue(viewConfiguration.isConfigFilter()),
                toUniversalBooleanValue(viewConfiguration.isConfigMask()),
                toUniversalBooleanValue(viewConfiguration.isConfigSelect()),
                toUniversalBooleanValue(viewConfiguration.isSelectButton()),
                toUniversalBooleanValue(viewConfiguration.isExportButton()),
                toUniversalBooleanValue(viewConfiguration.isSaveLayout()),
                toUniversalBooleanValue(viewConfiguration.isSortButton()),
                toUniversalBooleanValue(viewConfiguration.isUpDown()),
                toUniversalBooleanValue(viewConfiguration.isExpandReduce()),
                toUniversalBooleanValue(viewConfiguration.isInsertButton()),
                toUniversalBooleanValue(viewConfiguration.isInsertCopy()),
                toUniversalBooleanValue(viewConfiguration.isDeleteButton()),
                toUniversalBooleanValue(viewConfiguration.isRefreshButton()),
                toUniversalBooleanValue(viewConfiguration.isCopyButton()),
                toUniversalBooleanValue(viewConfiguration.isPasteButton()),
                toUniversalBooleanValue(viewConfiguration.isSaveButton()),
                toUniversalBooleanValue(viewConfiguration.isSaveAction()),
                toUniversalBooleanValue(viewConfiguration.isColumnOptimized()),
                toUniversalBooleanValue(viewConfiguration.isCrossTable()),
                viewConfiguration.getDetailType(),
                toUniversalBooleanValue(viewConfiguration.isTabbedPane()),
                toUniversalBooleanValue(viewConfiguration.isStdButtons()),
                viewConfiguration.getImportAction(),
                viewConfiguration.getHistSpec(),
                viewConfiguration.getCustomProps(),
                viewConfiguration.getViewProperties(),
                viewConfiguration.getUri(),
                viewConfiguration.getViewConfiguration(),
                requireNonNull(viewName)
        };
    }
}
