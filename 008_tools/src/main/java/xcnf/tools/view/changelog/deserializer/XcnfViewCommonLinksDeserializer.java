/*
 * Compares a master view's link rows with a link description and deletes them through JDBC. The
 * subclass supplies the deserializer for the link columns. linkValuesOf turns a Link into bind
 * values in the same order as COLUMNS. Both columns() and linkValuesOf drop their leading tooltip
 * entry when the change log deserializer skips tooltips, so positions stay aligned. existsSame
 * checks the link row before handing the link columns to that deserializer, while clear hands them
 * over first and then deletes the link rows.
 */
package xcnf.tools.view.changelog.deserializer;

import static java.lang.String.format;
import static java.util.Arrays.copyOfRange;
import static java.util.Objects.requireNonNull;
import static xcnf.core.jdbc.SqlTools.appendInCondition;
import static xcnf.core.jdbc.SqlTools.toUniversalBooleanValue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Queries;
import xcnf.tools.view.changelog.ViewDescription.Links;
import xcnf.tools.view.changelog.ViewDescription.Links.Link;
import xcnf.tools.view.changelog.deserializer.XcnfDeserializer.ChangeLogDeserializer;

abstract class XcnfViewCommonLinksDeserializer extends XcnfViewLinksDeserializer {

    /**
     * Order matters: each entry pairs by position with a value from linkValuesOf, and the master
     * view key and link_name come last in both. Adding or moving a column means changing
     * linkValuesOf the same way, or values are bound to the wrong columns.
     */
    private final static Column[] COLUMNS = {
            Column.of(TABLE, "tool_tip"),
            Column.of(TABLE, "detail_view"),
            Column.of(TABLE, "button_label"),
            Column.of(TABLE, "pane_pos"),
            Column.legacyBooleanOf(TABLE, "has_button"),
            Column.legacyBooleanOf(TABLE, "context_menu"),
            Column.legacyBooleanOf(TABLE, "default_link"),
            Column.legacyBooleanOf(TABLE, "select_link"),
            Column.legacyBooleanOf(TABLE, "export_link"),
            Column.of(TABLE, "status"),
            Column.of(TABLE, "link_type"),
            Column.of(TABLE, "link_params"),
            Column.of(TABLE, "link_controller"),
            Column.of(TABLE, "where_template"),
            Column.of(TABLE, "detail_title"),
            Column.of(TABLE, "column_modifier"),
            Column.of(TABLE, "detail_modifier"),
            Column.of(TABLE, "frame_modifier"),
            Column.of(TABLE, "sort_list"),
            Column.legacyBooleanOf(TABLE, "cascade_copy"),
            Column.legacyBooleanOf(TABLE, "cascade_delete"),
            MASTER_VIEW_KEYCOLUMN,
            Column.of(TABLE, "link_name", null, true)
    };
    /**
     * Filters only on the master view key, so clear binds a single argument, the master view name,
     * whether it runs this text as is or appends a link_name condition to it.
     */
    private final static String DELETE_XCNF_LINK_SQL = Queries.deleteQueryOf(TABLE, new Column[]  {
            MASTER_VIEW_KEYCOLUMN
    });

    XcnfViewCommonLinksDeserializer(final ChangeLogDeserializer changeLogDeserializer) {
        super(changeLogDeserializer);
    }

    @Override
    protected Column[] columns() {
        // With tooltips skipped the copy starts at index 1, dropping tool_tip. linkValuesOf drops
        // its first value under the same test, so column and value positions still match.
        return Arrays.copyOfRange(COLUMNS,
                getChangeLogDeserializer().skipTooltips() ? 1 : 0, COLUMNS.length);
    }

    protected abstract XcnfViewLinkColumnsDeserializer getXcnfViewLinkColumnsDeserializer();

    /**
     * A link counts as the same only when the matching query finds exactly one row for its values;
     * zero or several rows give false. The link columns are compared only after that, so a
     * mismatched link row returns false without querying them.
     */
    @Override
    public boolean existsSame(String masterViewName, Link link) {
        final Object[] sqlArgs = linkValuesOf(masterViewName, link);
        if (getJdbcTemplate()
                .queryForObject(matchesXcnfLinkSql.get(), Integer.class, doubleElementsOf(sqlArgs))
                != 1) {
            return false;
        }
        return getXcnfViewLinkColumnsDeserializer()
                .existsSame(masterViewName, link.getLinkName(), link.getLinkColumns());
    }

    /**
     * Link columns are cleared first, for the same master view and links. With null links every
     * link row of the master view is deleted. Otherwise the delete text gets an AND clause on
     * link_name, built by appendInCondition from the described names.
     */
    @Override
    public void clear(String masterViewName, Links viewLinks) {
        getXcnfViewLinkColumnsDeserializer().clear(masterViewName, viewLinks);
        if (viewLinks == null) {
            getJdbcTemplate().update(DELETE_XCNF_LINK_SQL, requireNonNull(masterViewName));
            return;
        }
        // Names are inlined as SQL literals rather than bound, so single quotes are doubled: the
        // name it's becomes 'it''s'. A null name goes through String.valueOf and becomes the
        // quoted text null.
        final List<String> linkNames = viewLinks
                .getLink().stream()
                .map(link -> format("'%s'", String.valueOf(link.getLinkName()).replace("'", "''")))
                .collect(Collectors.toList());
        String sql = appendInCondition(new StringBuilder(DELETE_XCNF_LINK_SQL).append(" AND "),
                "link_name", linkNames, true)
                .toString();
        // requireNonNull throws NullPointerException before the delete runs when no master view
        // name is given.
        getJdbcTemplate().update(sql, requireNonNull(masterViewName));
    }

    /**
     * Builds the bind values in COLUMNS order. Flags go through toUniversalBooleanValue to suit
     * the legacy boolean columns, and a null link name throws NullPointerException. When tooltips
     * are skipped, the first value, the tooltip, is dropped to match columns().
     */
    protected Object[] linkValuesOf(String masterViewName, Link link) {
        Object[] linkValues = new Object[]{
                link.getTooltip(),
                link.getDetailView(),
                link.getButtonLabel(),
                link.getPanePos(),
                toUniversalBooleanValue(link.isHasButton()),
                toUniversalBooleanValue(link.isContextMenu()),
                toUniversalBooleanValue(link.isDefaultLink()),
                toUniversalBooleanValue(link.isSelectLink()),
                toUniversalBooleanValue(link.isExportLink()),
                link.getStatus(),
                link.getLinkType(),
                link.getLinkParams(),
                link.getLinkController(),
                link.getWhereTemplate(),
                link.getDetailTitle(),
                link.getColumnModifier(),
                link.getDetailModifier(),
                link.getFrameModifier(),
                link.getSortList(),
                toUniversalBooleanValue(link.isCascadeCopy()),
                toUniversalBooleanValue(link.isCascadeDelete()),
                masterViewName,
                requireNonNull(link.getLinkName())
        };

        return getChangeLogDeserializer().skipTooltips()
                ? copyOfRange(linkValues, 1, linkValues.length)
                : linkValues;
    }
}
