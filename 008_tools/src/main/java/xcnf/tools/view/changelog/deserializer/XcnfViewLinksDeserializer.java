/*
 * Base for reading and writing the rows of the xcnf_link table that belong to one master view.
 * Subclasses supply the column list and the per-link compare, write and clear steps. existsSame
 * compares the stored row count with the number of given links and then checks each link;
 * deserialize sums the rows affected by each link write.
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

abstract class XcnfViewLinksDeserializer extends XcnfViewDeserializer {
    protected final static Table TABLE = Table.dualBackedSourceOf("xcnf_link");

    protected final static Column MASTER_VIEW_KEYCOLUMN = Column.of(TABLE, "master_view", null, true);

    private final static String COUNT_XCNF_LINK_SQL = Queries.countQueryOf(TABLE, MASTER_VIEW_KEYCOLUMN);

    /**
     * An instance field, because columns() is defined by the subclass. The memoized lambda delays
     * that call until the first get(), after construction has finished.
     */
    protected final Supplier<String> matchesXcnfLinkSql = Suppliers.memoize(() -> Queries.matchesQueryOf(TABLE, columns()));

    XcnfViewLinksDeserializer(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
        super(changeLogDeserializer);
    }

    protected abstract Column[] columns();

    public abstract void clear(String masterViewName, final ViewDescription.Links viewLinks);

    /**
     * A null links element passes only when the master view has no stored rows. A count mismatch
     * returns false before any per-link query runs.
     */
    public final boolean existsSame(final String masterViewName, final ViewDescription.Links viewLinks) {
        final int linkCount = getJdbcTemplate().queryForObject(COUNT_XCNF_LINK_SQL, Integer.class, masterViewName);
        if (viewLinks == null) {
            return linkCount == 0;
        }

        final List<ViewDescription.Links.Link> links = viewLinks.getLink();
        if (links.size() != linkCount) {
            return false;
        }

        for (final ViewDescription.Links.Link link : links) {
            // The null check on the master view runs only here, after the count query has already
            // used it.
            if (!existsSame(Objects.requireNonNull(masterViewName), link)) {
                return false;
            }
        }

        return true;
    }

    protected abstract boolean existsSame(final String masterViewName, final ViewDescription.Links.Link link);

    /**
     * Null links gives 0. A null master view throws only when there is at least one link to write.
     */
    public final int deserialize(final String masterViewName, final ViewDescription.Links viewLinks) {
        int numberOfRowsAffected = 0;

        if (viewLinks == null) {
            return numberOfRowsAffected;
        }

        final List<ViewDescription.Links.Link> links = viewLinks.getLink();
        for (final ViewDescription.Links.Link link : links) {
            numberOfRowsAffected += deserialize(Objects.requireNonNull(masterViewName), link);
        }

        return numberOfRowsAffected;
    }

    protected abstract int deserialize(String masterViewName, final ViewDescription.Links.Link link);

    /**
     * Key values in the order master view, link name; a null link name throws
     * NullPointerException.
     */
    protected Object[] linkKeyValuesOf(final String masterViewName, final ViewDescription.Links.Link link) {
        return new Object[] {
                   masterViewName,
                   Objects.requireNonNull(link.getLinkName())
               };
    }
}
