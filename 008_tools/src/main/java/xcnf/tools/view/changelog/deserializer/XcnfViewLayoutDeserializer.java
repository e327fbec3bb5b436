/*
 * Reads, compares and writes the rows of the xcnf_view_layout table that belong to one view, using
 * the JDBC template and change log context of the base deserializer. exists checks stored rows by
 * key columns and existsSame by every column, both through testLayouts; deserialize hands each
 * chosen layout to a subclass hook and sums the rows it affects; clear deletes by view name.
 * ensureMinimalDefaultLayout writes a placeholder layout and, if one row results, records the view
 * in the shared deserializer context. The next deserialize of that view then runs even without the
 * LAYOUT option, forces override and removes the record, so results depend on call order.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.Suppliers;

import java.util.List;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

import xcnf.core.Configuration;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.core.keylist.ExpertLevel;
import xcnf.tools.view.changelog.ViewLayouts;

/**
 * IMPORTANT: This helper is state-full, its result depends on whether or not minimal default layout has been deployed before!
 */
@SuppressWarnings("PMD.AbstractMethodOrInterfaceMethodMustUseJavadocRule")
abstract class XcnfViewLayoutDeserializer extends XcnfViewDeserializer {
    /**
     * Placeholder layout with the default profile number, context "*" and the default expert level
     * bit mask; no other field is set here.
     */
    private final static ViewLayouts.Layout MINIMAL_DEFAULT_LAYOUT;

    static {
        MINIMAL_DEFAULT_LAYOUT = new ViewLayouts.Layout();
        MINIMAL_DEFAULT_LAYOUT.setProfileNr(Configuration.DEFAULT_LAYOUT_PROFILE_NR);
        MINIMAL_DEFAULT_LAYOUT.setContext("*");
        MINIMAL_DEFAULT_LAYOUT.setExpertLevel(ExpertLevel.Level.DEFAULT.getBitMask());
    }

    protected final static Table TABLE = Table.dualBackedSourceOf("xcnf_view_layout");

    /**
     * COLUMNS has 17 entries whose order must match the 17 values built by layoutValuesOf. The
     * last three (view_name, profile_nr, context) are built with the extra arguments, in the same
     * order as the values from layoutKeyValuesOf.
     */
    protected final static Column VIEW_NAME_KEYCOLUMN = Column.of(TABLE, "view_name", null, true),
                                  COLUMNS[] = {
                                      Column.of(TABLE, "usr_order"), Column.legacyBooleanOf(TABLE, "horizontal_split"), Column.of(TABLE, "x_width"),
                                      Column.of(TABLE, "y_top"), Column.of(TABLE, "y_bottom"), Column.of(TABLE, "x_pos"),
                                      Column.of(TABLE, "y_pos"), Column.of(TABLE, "column_layout"), Column.of(TABLE, "export_layout"),
                                      Column.of(TABLE, "sort_layout"), Column.of(TABLE, "filter_layout"), Column.legacyBooleanOf(TABLE, "scrollable"),
                                      Column.of(TABLE, "buttons"), Column.of(TABLE, "expert_level"), VIEW_NAME_KEYCOLUMN,
                                      Column.of(TABLE, "profile_nr", null, true), Column.of(TABLE, "context", null, true)
                                  };
    /**
     * Binds only the view name, so every row of the view is deleted whatever its profile or
     * context.
     */
    private final static String DELETE_XCNF_VIEW_LAYOUT_SQL = Queries.deleteQueryOf(TABLE, VIEW_NAME_KEYCOLUMN);

    /**
     * Memoized so each query string is built once, on first get(), and then reused.
     */
    private final static Supplier<String> EXISTS_XCNF_VIEW_LAYOUT_SQL = Suppliers.memoize(() -> Queries.existsQueryOf(TABLE, COLUMNS)),
                                          MATCHES_XCNF_VIEW_LAYOUT_SQL = Suppliers.memoize(() -> Queries.matchesQueryOf(TABLE, COLUMNS));

    XcnfViewLayoutDeserializer(final XcnfDeserializer.ChangeLogDeserializer deserializer) {
        super(deserializer);
    }

    /**
     * Issues a progress message first, then checks that each chosen layout has exactly one row
     * with its key.
     */
    public final boolean exists(final ViewLayouts viewLayouts) {
        getChangeLogDeserializer().getDeserializerContext().getProgressTicker().issue("Compare " + viewLayouts.getViewName() + " layouts...");
        return testLayouts(viewLayouts, this::exists);
    }

    public final boolean existsSame(final ViewLayouts viewLayouts) {
        return testLayouts(viewLayouts, this::existsSame);
    }

    /**
     * A null argument counts as passing, while an empty layout list throws. Without the ANY option
     * only layouts with the default profile number are tested. For example, with layouts for the
     * default profile and profile 7, only the default one is queried, so the result is true even
     * if no profile 7 row is stored. The loop stops at the first layout that fails.
     */
    private boolean testLayouts(final ViewLayouts viewLayouts, final BiPredicate<String, ViewLayouts.Layout> viewLayoutTest) {
        if (viewLayouts == null) {
            return true;
        }

        final List<ViewLayouts.Layout> layouts = viewLayouts.getLayout();
        if (layouts.isEmpty()) {
            throw new IllegalStateException("Layouts must not be empty!");
        }

        final boolean any = getChangeLogDeserializer().getDeserializerContext().getOptions().contains(LayoutDeserializeOption.ANY);
        final String viewName = Objects.requireNonNull(viewLayouts.getViewName());

        for (final ViewLayouts.Layout layout : layouts) {
            if ((any || layout.getProfileNr() == Configuration.DEFAULT_LAYOUT_PROFILE_NR) && !viewLayoutTest.test(viewName, layout)) {
                return false;
            }
        }

        return true;
    }

    protected boolean exists(final String viewName, final ViewLayouts.Layout layout) {
        // The count is unboxed and must be exactly 1; zero or several matching rows both give
        // false.
        final Integer cnt = getJdbcTemplate().queryForObject(EXISTS_XCNF_VIEW_LAYOUT_SQL.get(), Integer.class, layoutKeyValuesOf(viewName, layout));
        return cnt == 1;
    }

    private boolean existsSame(final String viewName, final ViewLayouts.Layout layout) {
        // Values come in COLUMNS order and pass through doubleElementsOf before binding to the
        // matches query.
        final Object[] sqlArgs = layoutValuesOf(viewName, layout);
        final Integer cnt = getJdbcTemplate().queryForObject(MATCHES_XCNF_VIEW_LAYOUT_SQL.get(), Integer.class, doubleElementsOf(sqlArgs));
        return cnt == 1;
    }

    public void clear(final String viewName) {
        getJdbcTemplate().update(DELETE_XCNF_VIEW_LAYOUT_SQL, Objects.requireNonNull(viewName));
    }

    public final int deserialize(final ViewLayouts viewLayouts) {
        if (viewLayouts == null) {
            return 0;
        }

        final List<ViewLayouts.Layout> layouts = viewLayouts.getLayout();
        if (layouts.isEmpty()) {
            throw new IllegalStateException("Layouts must not be empty!");
        }

        final String viewName = Objects.requireNonNull(viewLayouts.getViewName());
        final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer = getChangeLogDeserializer();
        // The flag is true only if ensureMinimalDefaultLayout registered this view earlier in the
        // same deserializer context.
        final boolean deployedMinimalDefaultViewLayout = changeLogDeserializer.getDeserializerContext().isDeployedWithMimimalDefaultLayout(viewName);
        // Null input returns 0 and an empty list throws before this point. A view without a
        // registered placeholder is written only when the LAYOUT option is set.
        if (!deployedMinimalDefaultViewLayout &&
            !changeLogDeserializer.getDeserializerContext().getOptions().contains(StandardDeserializeOption.LAYOUT)) {
            return 0;
        }

        final boolean any = getChangeLogDeserializer().getDeserializerContext().getOptions().contains(LayoutDeserializeOption.ANY);
        // A registered placeholder forces override, so the subclass is allowed to overwrite the
        // existing row even without the OVERRIDE option.
        final boolean override = deployedMinimalDefaultViewLayout || changeLogDeserializer.getDeserializerContext().getOptions().contains(StandardDeserializeOption.OVERRIDE);
        int numberOfRowsAffected = 0;
        for (final ViewLayouts.Layout layout : layouts) {
            // As in testLayouts, layouts of other profiles are skipped unless the ANY option is
            // set.
            if (any || layout.getProfileNr() == Configuration.DEFAULT_LAYOUT_PROFILE_NR) {
                numberOfRowsAffected += deserialize(viewName, layout, override);
            }
        }

        if (deployedMinimalDefaultViewLayout) {
            // Deregistering after the loop makes the forced write happen once: a second call for
            // the same view falls back to the option checks.
            changeLogDeserializer.getDeserializerContext().deregisterDeploymentWithMimimalDefaultLayout(viewName);
        }
        return numberOfRowsAffected;
    }

    public int ensureMinimalDefaultLayout(final String viewName) {
        // Passes override as false. The view is registered only when exactly one row is affected;
        // any other count leaves the context unchanged.
        final int numberOfRowsAffected = deserialize(viewName, MINIMAL_DEFAULT_LAYOUT, false);
        if (numberOfRowsAffected == 1) {
            getChangeLogDeserializer().getDeserializerContext().registerDeploymentWithMimimalDefaultLayout(viewName);
        }
        return numberOfRowsAffected;
    }

    /**
     * Subclass hook that writes one layout and returns the number of rows affected; override says
     * whether an existing row may be replaced.
     */
    protected abstract int deserialize(String viewName, ViewLayouts.Layout layout, boolean override);

    /**
     * Key values in the order view name, profile number, context; a null view name or context
     * throws NullPointerException.
     */
    protected Object[] layoutKeyValuesOf(final String viewName, final ViewLayouts.Layout layout) {
        return new Object[] {
                   Objects.requireNonNull(viewName),
                   layout.getProfileNr(),
                   Objects.requireNonNull(layout.getContext())
               };
    }

    /**
     * Order matches COLUMNS. Both booleans are converted with SqlTools.toUniversalBooleanValue for
     * the columns built with legacyBooleanOf.
     */
    protected Object[] layoutValuesOf(final String viewName, final ViewLayouts.Layout layout) {
        return new Object[] {
                   layout.getUsrOrder(),
                   SqlTools.toUniversalBooleanValue(layout.isHorizontalSplit()),
                   layout.getXWidth(),
                   layout.getYTop(),
                   layout.getYBottom(),
                   layout.getXPos(),
                   layout.getYPos(),
                   layout.getColumnLayout(),
                   layout.getExportLayout(),
                   layout.getSortLayout(),
                   layout.getFilterLayout(),
                   SqlTools.toUniversalBooleanValue(layout.isScrollable()),
                   layout.getButtons(),
                   layout.getExpertLevel(),
                   Objects.requireNonNull(viewName),
                   layout.getProfileNr(),
                   Objects.requireNonNull(layout.getContext())
               };
    }
}
