/*
 * Compares, deletes and writes the rows of the xcnf_link_column table, each holding one column
 * pair of a named link from a master view. existsSame first compares the stored row count for the
 * master view and link with the given columns, then requires each given column to match one row in
 * every value. clear deletes rows with SQL built from the link and detail column names, and
 * deserialize hands each link column to a subclass hook and sums the affected rows.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.Suppliers;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.tools.view.changelog.ViewDescription;

@SuppressWarnings("PMD.AbstractMethodOrInterfaceMethodMustUseJavadocRule")
abstract class XcnfViewLinkColumnsDeserializer extends XcnfViewDeserializer {
    protected final static Table TABLE = Table.dualBackedSourceOf("xcnf_link_column");

    /**
     * COLUMNS order (master_column, key_link, master_view, link_name, detail_column) must match
     * linkColumnValuesOf.
     */
    protected final static Column MASTER_VIEW_KEYCOLUMN = Column.of(TABLE, "master_view", null, true),
                                  LINK_NAME_KEYCOLUMN = Column.of(TABLE, "link_name", null, true),
                                  COLUMNS[] = {
                                      Column.of(TABLE, "master_column"), Column.legacyBooleanOf(TABLE, "key_link"),
                                      MASTER_VIEW_KEYCOLUMN, LINK_NAME_KEYCOLUMN, Column.of(TABLE, "detail_column", null, true)
                                  };

    /**
     * The count query binds master view, then link name; the delete query binds only the master
     * view, and clear appends further conditions to it.
     */
    private final static String COUNT_XCNF_LINK_COLUMN_SQL = Queries.countQueryOf(TABLE, MASTER_VIEW_KEYCOLUMN, LINK_NAME_KEYCOLUMN),
                                DELETE_XCNF_LINK_COLUMN_SQL = Queries.deleteQueryOf(TABLE, MASTER_VIEW_KEYCOLUMN);

    private final static Supplier<String> MATCHES_XCNF_LINK_COLUMN_SQL = Suppliers.memoize(() -> Queries.matchesQueryOf(TABLE, COLUMNS));

    XcnfViewLinkColumnsDeserializer(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
        super(changeLogDeserializer);
    }

    /**
     * Counts come first, so an extra stored row gives false even when every given column matches.
     * For example, three stored rows and two given columns return false without any matches query.
     * With null linkColumns, the result is true only when no row is stored.
     */
    public final boolean existsSame(final String masterViewName, final String linkName, final ViewDescription.Links.Link.LinkColumns linkColumns) {
        final int linkColumnCount = getJdbcTemplate().queryForObject(COUNT_XCNF_LINK_COLUMN_SQL, Integer.class, masterViewName, linkName);
        if (linkColumns == null) {
            return linkColumnCount == 0;
        }

        final List<ViewDescription.Links.Link.LinkColumns.LinkColumn> columns = linkColumns.getLinkColumn();
        if (columns.size() != linkColumnCount) {
            return false;
        }

        for (final ViewDescription.Links.Link.LinkColumns.LinkColumn c : columns) {
            if (!existsSame(masterViewName, linkName, c)) {
                return false;
            }
        }

        return true;
    }

    private boolean existsSame(final String masterViewName, final String linkName, final ViewDescription.Links.Link.LinkColumns.LinkColumn linkColumn) {
        final Object[] sqlArgs = linkColumnValuesOf(masterViewName, linkName, linkColumn);
        // Exactly one row must match all five values, bound after doubleElementsOf.
        final Integer cnt = getJdbcTemplate().queryForObject(MATCHES_XCNF_LINK_COLUMN_SQL.get(), Integer.class, doubleElementsOf(sqlArgs));
        return cnt == 1;
    }

    /**
     * With null links, every row of the master view is deleted. Otherwise a statement with a
     * link_name condition is built from the link names, and per-link statements follow for links
     * that carry columns.
     */
    public void clear(final String masterViewName, final ViewDescription.Links viewLinks) {
        if (viewLinks == null) {
            getJdbcTemplate().update(DELETE_XCNF_LINK_COLUMN_SQL, Objects.requireNonNull(masterViewName));
            return;
        }

        final List<ViewDescription.Links.Link> links = viewLinks.getLink();
        // single quotes are doubled to keep the names inside the SQL string literals
        final List<String> linkNames = links.stream().map(l -> String.format("'%s'", String.valueOf(l.getLinkName()).replace("'", "''"))).collect(Collectors.toList());
        // "\nAND " joins the link_name condition to the delete query's master_view condition, so
        // only the master view is bound as a parameter.
        final String sql = SqlTools.appendInCondition(new StringBuilder(DELETE_XCNF_LINK_COLUMN_SQL).append("\nAND "), "link_name", linkNames, true).toString();

        getJdbcTemplate().update(sql, Objects.requireNonNull(masterViewName));

        // Links without a LinkColumns element get no per-column statement; only the first
        // statement touches their rows.
        for (final ViewDescription.Links.Link link : links) {
            final ViewDescription.Links.Link.LinkColumns linkColumns = link.getLinkColumns();
            if (linkColumns != null) {
                clear(masterViewName, link.getLinkName(), linkColumns.getLinkColumn());
            }
        }
    }

    private void clear(final String masterViewName, final String linkName, final Collection<ViewDescription.Links.Link.LinkColumns.LinkColumn> linkColumns) {
        // Parameters are bound in placeholder order: master view from the delete query, then
        // link_name.
        final StringBuilder sqlBuilder = new StringBuilder(DELETE_XCNF_LINK_COLUMN_SQL).append("\nAND ").
                                         append("link_name=?").
                                         append("\nAND ");
        // single quotes are doubled to keep the names inside the SQL string literals
        final List<String> detailColumns = linkColumns.stream().map(lc -> String.format("'%s'", String.valueOf(lc.getDetailColumn()).replace("'", "''"))).collect(Collectors.toList());
        final String sql = SqlTools.appendInCondition(sqlBuilder, "detail_column", detailColumns, true).toString();

        getJdbcTemplate().update(sql, Objects.requireNonNull(masterViewName), linkName);
    }

    /**
     * Null linkColumns gives 0 without touching the database.
     */
    public final int deserialize(final String masterViewName, final String linkName, final ViewDescription.Links.Link.LinkColumns linkColumns) {
        int numberOfRowsAffected = 0;

        if (linkColumns == null) {
            return numberOfRowsAffected;
        }

        final List<ViewDescription.Links.Link.LinkColumns.LinkColumn> columns = linkColumns.getLinkColumn();
        for (final ViewDescription.Links.Link.LinkColumns.LinkColumn column : columns) {
            numberOfRowsAffected += deserialize(masterViewName, linkName, column);
        }

        return numberOfRowsAffected;
    }

    /**
     * Subclass hook that writes one link column and returns the rows affected.
     */
    protected abstract int deserialize(String masterViewName, String linkName, ViewDescription.Links.Link.LinkColumns.LinkColumn linkColumn);

    /**
     * Key values in the order master view, link name, detail column; only a null detail column
     * throws here.
     */
    protected Object[] linkColumnKeyValuesOf(final String masterViewName, final String linkName,
            final ViewDescription.Links.Link.LinkColumns.LinkColumn linkColumn) {
        return new Object[] {
                   masterViewName, linkName,
                   Objects.requireNonNull(linkColumn.getDetailColumn())
               };
    }

    /**
     * Order matches COLUMNS; key_link goes through SqlTools.toUniversalBooleanValue for its
     * legacyBooleanOf column.
     */
    protected Object[] linkColumnValuesOf(final String masterViewName, final String linkName, final ViewDescription.Links.Link.LinkColumns.LinkColumn linkColumn) {
        return new Object[] {
                   linkColumn.getMasterColumn(),
                   SqlTools.toUniversalBooleanValue(linkColumn.isKeyLink()),
                   masterViewName, linkName,
                   Objects.requireNonNull(linkColumn.getDetailColumn())
               };
    }
}
