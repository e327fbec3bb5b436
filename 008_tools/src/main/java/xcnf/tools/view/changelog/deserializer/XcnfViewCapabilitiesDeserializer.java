/*
 * Compares, deletes and writes rows in xcnf_view_cap, each row identified by view name and profile
 * number. existsSame first counts the rows stored for a view, then requires each given capability
 * to match exactly one row on all columns. deserialize adds up the rows written per capability,
 * and subclasses supply that write. capabilityValuesOf yields values in COLUMNS order, with each
 * flag converted by SqlTools.toUniversalBooleanValue.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.Suppliers;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.tools.view.changelog.ViewDescription;

abstract class XcnfViewCapabilitiesDeserializer extends XcnfViewDeserializer {

    protected static final Table TABLE = Table.dualBackedSourceOf("xcnf_view_cap");
    protected static final Column VIEW_NAME_KEYCOLUMN = Column.of(TABLE, "view_name", null, true);
    protected static final Column[] COLUMNS = {
            Column.legacyBooleanOf(TABLE, "viewable"),
            Column.legacyBooleanOf(TABLE, "editable"),
            Column.legacyBooleanOf(TABLE, "admin_right"),
            Column.legacyBooleanOf(TABLE, "privileged_right"),
            Column.legacyBooleanOf(TABLE, "insert_right"),
            Column.legacyBooleanOf(TABLE, "update_right"),
            Column.legacyBooleanOf(TABLE, "delete_right"),
            Column.legacyBooleanOf(TABLE, "import_right"),
            Column.legacyBooleanOf(TABLE, "export_right"),
            Column.legacyBooleanOf(TABLE, "select_right"),
            Column.legacyBooleanOf(TABLE, "c_table_right"),
            Column.legacyBooleanOf(TABLE, "c_filter_right"),
            Column.legacyBooleanOf(TABLE, "c_mask_right"),
            Column.legacyBooleanOf(TABLE, "c_select_right"),
            Column.legacyBooleanOf(TABLE, "layout_right"),
            Column.of(TABLE, "usr_where"),
            VIEW_NAME_KEYCOLUMN,
            Column.of(TABLE, "profile_nr", null, true),
    };

    /**
     * The count and delete statements filter on view_name alone, so they cover every profile of
     * the view.
     */
    private static final String COUNT_XCNF_VIEW_CAP_SQL = Queries.countQueryOf(TABLE,
            new Column[]{VIEW_NAME_KEYCOLUMN});
    private static final String DELETE_XCNF_VIEW_CAP_SQL = Queries.deleteQueryOf(TABLE,
            new Column[]{VIEW_NAME_KEYCOLUMN});
    /**
     * The match statement covers all COLUMNS and is built lazily once.
     */
    private static final Supplier<String> MATCHES_XCNF_VIEW_CAP_SQL = Suppliers
            .memoize(() -> Queries.matchesQueryOf(TABLE, COLUMNS));

    XcnfViewCapabilitiesDeserializer(XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
        super(changeLogDeserializer);
    }

    /**
     * Checks whether the persisted capabilities of a specified view equal the given ones.
     *
     * @param viewName         name of the view the capabilities are of.
     * @param viewCapabilities capabilities of the view.
     * @return true if the persisted capabilities match the given ones.
     */
    public final boolean existsSame(final String viewName,
                                    final ViewDescription.Capabilities viewCapabilities) {
        final int capabilityCount = getJdbcTemplate().queryForObject(COUNT_XCNF_VIEW_CAP_SQL,
                Integer.class, viewName);
        // only valid if all the capabilities of the view a.) also are persisted correctly and b.) equal in count
        // if viewCapabilities == null then the first statement is all needed too
        if (viewCapabilities == null) {
            // A null capability set matches only when no rows are stored for the view.
            return capabilityCount == 0;
        } else {
            final List<ViewDescription.Capabilities.Capability> capabilities = viewCapabilities.getCapability();
            // A size mismatch ends the check early, for example 3 stored rows against 2 given
            // capabilities, so no per-row query runs.
            if (capabilities.size() != capabilityCount) {
                return false;
            }
            for (final ViewDescription.Capabilities.Capability capability : capabilities) {
                if (!existsSame(viewName, capability)) {
                    return false;
                }
            }
        }
        return true;
    }

    public final boolean existsSame(final String viewName,
                                    final ViewDescription.Capabilities.Capability capability) {
        final Object[] sqlArgs = capabilityValuesOf(viewName, capability);

        final int capabilityCount = getChangeLogDeserializer().getJdbcTemplate().queryForObject(
                MATCHES_XCNF_VIEW_CAP_SQL.get(), Integer.class, doubleElementsOf(sqlArgs));

        // Zero means no row carries all these values. More than one also counts as no match.
        return capabilityCount == 1;
    }

    public void clear(final String viewName) {
        // A null view name throws before any delete is issued.
        getJdbcTemplate().update(DELETE_XCNF_VIEW_CAP_SQL, Objects.requireNonNull(viewName));
    }

    public final int deserialize(final String viewName, final ViewDescription.Capabilities viewCapabilities) {
        // Null or empty capabilities write nothing. Otherwise the result is the sum
        // of the per-capability row counts.
        if (viewCapabilities == null || viewCapabilities.getCapability().isEmpty()) {
            return 0;
        }
        int numberOfRowsAffected = 0;
        for (final ViewDescription.Capabilities.Capability capability : viewCapabilities.getCapability()) {
            // Capabilities are written in list order, and the row counts of all of them are
            // summed.
            numberOfRowsAffected += deserialize(viewName, capability);
        }
        return numberOfRowsAffected;
    }

    /**
     * Writes one capability of the view and returns the number of rows affected.
     */
    protected abstract int deserialize(String viewName, ViewDescription.Capabilities.Capability capability);

    /**
     * The key values come in the same order as the last two COLUMNS, view_name and profile_nr.
     */
    protected Object[] capabilityKeyValuesOf(
            final String viewName,
            final ViewDescription.Capabilities.Capability capability) {
        return new Object[]{
                Objects.requireNonNull(viewName),
                capability.getProfileNr()
        };
    }

    /**
     * Eighteen values, one per column: fifteen flags, then usr_where, view_name and profile_nr.
     * The fourteenth flag, isIgnoreAccessControl, is in the position of c_select_right.
     */
    protected Object[] capabilityValuesOf(
            final String viewName,
            final ViewDescription.Capabilities.Capability capability) {
        return new Object[]{
                SqlTools.toUniversalBooleanValue(capability.isViewable()),
                SqlTools.toUniversalBooleanValue(capability.isEditable()),
                SqlTools.toUniversalBooleanValue(capability.isAdmin()),
                SqlTools.toUniversalBooleanValue(capability.isPrivileged()),
                SqlTools.toUniversalBooleanValue(capability.isInsert()),
                SqlTools.toUniversalBooleanValue(capability.isUpdate()),
                SqlTools.toUniversalBooleanValue(capability.isDelete()),
                SqlTools.toUniversalBooleanValue(capability.isImport()),
                SqlTools.toUniversalBooleanValue(capability.isExport()),
                SqlTools.toUniversalBooleanValue(capability.isSelect()),
                SqlTools.toUniversalBooleanValue(capability.isConfigTable()),
                SqlTools.toUniversalBooleanValue(capability.isConfigFilter()),
                SqlTools.toUniversalBooleanValue(capability.isConfigMask()),
                SqlTools.toUniversalBooleanValue(capability.isIgnoreAccessControl()),
                SqlTools.toUniversalBooleanValue(capability.isLayout()),
                capability.getUsrWhere(),
                Objects.requireNonNull(viewName),
                capability.getProfileNr()
        };
    }

}
