/*
 * Compares and writes pivot header rows in xcnf_ee from a changelog's ViewPivots. Each pivot's
 * column rows go to an XcnfViewPivotColumnsDeserializer supplied by the subclass. exists and
 * existsSame go through testPivots, which keeps only pivots owned by the current view context's
 * user unless the ANY option is set. exists checks key columns, while existsSame checks all header
 * columns and then the pivot's columns. deserialize writes only the selected pivots that do not
 * already match, calling the subclass's per-pivot deserialize and counting the pivots written.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.Suppliers;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.tools.view.changelog.ViewPivots;

abstract class XcnfViewPivotDeserializer extends XcnfViewDeserializer {

  protected static final Table TABLE = Table.dualBackedSourceOf("xcnf_ee");

  protected static final Column VIEW_NAME_KEYCOLUMN = Column.of(TABLE, "view_name", null, true);

  /**
   * Binding order for pivotValuesOf: renderer and sort_all, then the three columns created with
   * the extra true argument, which pivotKeyValuesOf lists in the same order.
   */
  protected static final Column[] COLUMNS = new Column[] {
      Column.of(TABLE, "renderer"),
      Column.of(TABLE, "sort_all"),
      VIEW_NAME_KEYCOLUMN,
      Column.of(TABLE, "profile_name", null, true),
      Column.of(TABLE, "erz_benutzer_nr", null, true) };

  private static final String DELETE_XCNF_PIVOT_SQL = Queries.deleteQueryOf(TABLE, new Column[] { VIEW_NAME_KEYCOLUMN });

  /**
   * Built on the first get and then reused; it counts over the isPrimaryKey columns of COLUMNS,
   * and exists needs a result of exactly 1.
   */
  private static final Supplier<String> EXISTS_XCNF_PIVOT_SQL = Suppliers.memoize(() -> Queries.countQueryOf(TABLE, Arrays.stream(COLUMNS)
      .filter(Column::isPrimaryKey)
      .toArray(Column[]::new)));

  private static final Supplier<String> MATCHES_XCNF_PIVOT_SQL =  Suppliers.memoize(() -> Queries.matchesQueryOf(TABLE, COLUMNS));

  XcnfViewPivotDeserializer(XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
    super(changeLogDeserializer);
  }
  
  protected abstract XcnfViewPivotColumnsDeserializer getXcnfViewPivotColumnsDeserializer();
  
  /**
   * Resolved from the deserializer context's view context on each call, so the owner filter
   * follows that context rather than a stored id.
   */
  private final int getUserId() {
    return ViewContexts.getUserIdFor(getChangeLogDeserializer().getDeserializerContext().getViewContext());
  }

  public boolean exists(ViewPivots viewPivots) {
    return testPivots(viewPivots, this::exists);
  }

  public boolean existsSame(ViewPivots viewPivots) {
    getChangeLogDeserializer().getDeserializerContext().getProgressTicker()
        .issue("Compare " + viewPivots.getViewName() + " pivots...");
    return testPivots(viewPivots, this::existsSame);
  }

  /**
   * Null input passes and an empty list throws. Without ANY, a pivot owned by another user is
   * skipped, so it can neither fail the check nor trigger a query.
   */
  private boolean testPivots(ViewPivots viewPivots, BiPredicate<String, ViewPivots.Pivot> viewPivotTest) {
    if (viewPivots == null) {
      return true;
    }
    List<ViewPivots.Pivot> pivots = viewPivots.getPivot();
    if (pivots.isEmpty()) {
      throw new IllegalStateException("Pivots must not be empty!");
    }
    final String viewName = Objects.requireNonNull(viewPivots.getViewName());
    boolean anyOwner = getChangeLogDeserializer().getDeserializerContext().getOptions().contains(PivotDeserializeOption.ANY);
    for (ViewPivots.Pivot pivot : pivots) {
      if ((anyOwner || pivot.getOwner() == getUserId()) && !viewPivotTest.test(viewName, pivot)) {
        return false;
      }
    }
    return true;
  }

  protected boolean exists(String viewName, ViewPivots.Pivot pivot) {
    return getJdbcTemplate().queryForObject(EXISTS_XCNF_PIVOT_SQL.get(), Integer.class, pivotKeyValuesOf(viewName, pivot)) == 1;
  }

  /**
   * The header row must match exactly once before the columns are compared, so a differing
   * renderer or sort_all skips the column queries. A null column block then requires that no
   * columns are stored.
   */
  private boolean existsSame(String viewName, ViewPivots.Pivot pivot) {
    Object[] sqlArgs = pivotValuesOf(viewName, pivot);
    Integer result = getJdbcTemplate().queryForObject(MATCHES_XCNF_PIVOT_SQL.get(), Integer.class, doubleElementsOf(sqlArgs));
    if(result != 1) {
      return false;
    } 
    return getXcnfViewPivotColumnsDeserializer().existsSame(viewName, pivot.getProfileName(), pivot.getOwner(), pivot.getPivotColumns());
  }

  @Override
  public void clear(String viewName) {
    getXcnfViewPivotColumnsDeserializer().clear(viewName);
    // IGNORE any affected rows here!
    getJdbcTemplate().update(DELETE_XCNF_PIVOT_SQL, Objects.requireNonNull(viewName));
  }

  /**
   * The returned number counts pivots written, one per pivot however many columns it has. For
   * example, three pivots where one belongs to another user and one already matches give 1.
   * existsSame is queried for each selected pivot first, so identical pivots are not rewritten.
   */
  public final int deserialize(ViewPivots viewPivots) {
    if (viewPivots == null) {
      return 0;
    }
    List<ViewPivots.Pivot> pivots = viewPivots.getPivot();
    if (pivots.isEmpty()) {
      throw new IllegalStateException("Pivots must not be empty!");
    }
    boolean anyOwner = getChangeLogDeserializer().getDeserializerContext().getOptions().contains(PivotDeserializeOption.ANY);
    final String viewName = Objects.requireNonNull(viewPivots.getViewName());
    int numberOfRowsAffected = 0;
    for (ViewPivots.Pivot pivot : pivots) {
      if((anyOwner || pivot.getOwner() == getUserId()) && !existsSame(viewName, pivot)) {
        deserialize(viewName, pivot);
        numberOfRowsAffected++;
      }
    }
    return numberOfRowsAffected;
  }

  protected abstract void deserialize(String viewName, ViewPivots.Pivot pivot);

  /**
   * A null profile name throws NullPointerException before the count query runs.
   */
  protected Object[] pivotKeyValuesOf(String viewName, ViewPivots.Pivot pivot) {
    return new Object[] {
        viewName,
        Objects.requireNonNull(pivot.getProfileName()),
        pivot.getOwner()
    };
  }
  
  protected Object[] pivotValuesOf(String viewName, ViewPivots.Pivot pivot) {
    return new Object[] {
        pivot.getRenderer(),
        pivot.isSortAll(),
        viewName,
        Objects.requireNonNull(pivot.getProfileName()),
        pivot.getOwner()
    };
  }

}
