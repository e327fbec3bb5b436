/*
 * Compares and rewrites the pivot column rows in xcnf_zt_ee that belong to one pivot, identified
 * by view name, profile name and owner number. existsSame first counts the stored rows for that
 * triple and only then checks each changelog column for an exact match, so a differing column
 * count fails without any per-column query. deserialize deletes the triple's rows and then
 * re-inserts the changelog columns through the subclass's per-column deserialize.
 * XcnfViewPivotDeserializer calls existsSame and deserialize with a pivot's profile name and
 * owner.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.Suppliers;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.tools.view.changelog.ViewPivots;

abstract class XcnfViewPivotColumnsDeserializer extends XcnfViewDeserializer {

  protected static final Table TABLE = Table.dualBackedSourceOf("xcnf_zt_ee");

  protected static final Column VIEW_NAME_KEYCOLUMN = Column.of(TABLE, "view_name", null, true);

  protected static final Column PROFILE_NAME_KEYCOLUMN = Column.of(TABLE, "profile_name", null, true);

  protected static final Column OWNER_KEYCOLUMN = Column.of(TABLE, "erz_benutzer_nr", null, true);

  /**
   * Binding order for pivotColumnValuesOf: fourteen attribute columns, then the six columns
   * created with the extra true argument, whose order pivotColumnKeyValuesOf repeats.
   */
  protected static final Column[] COLUMNS = new Column[] {
      Column.of(TABLE, "column_label"),
      Column.of(TABLE, "add_column_type"),
      Column.of(TABLE, "value_type"),
      Column.of(TABLE, "excel_type"),
      Column.of(TABLE, "alignment"),
      Column.of(TABLE, "label_alignment"),
      Column.of(TABLE, "renderer"),
      Column.of(TABLE, "sortierung"),
      Column.of(TABLE, "is_key"),
      Column.of(TABLE, "sort"),
      Column.of(TABLE, "null_first"),
      Column.of(TABLE, "agg_func"),
      Column.of(TABLE, "agg_display"),
      Column.of(TABLE, "agg_param"),
      VIEW_NAME_KEYCOLUMN,
      PROFILE_NAME_KEYCOLUMN,
      OWNER_KEYCOLUMN,
      Column.of(TABLE, "id", null, true),
      Column.of(TABLE, "column_name", null, true),
      Column.of(TABLE, "column_type", null, true) };

  /**
   * Counts and deletes are scoped by view_name, profile_name and erz_benutzer_nr only, not the
   * full key, so they cover every column row of one pivot.
   */
  private static final String COUNT_XCNF_PIVOT_COLUMN_SQL = Queries.countQueryOf(TABLE,
      new Column[] { VIEW_NAME_KEYCOLUMN, PROFILE_NAME_KEYCOLUMN, OWNER_KEYCOLUMN });

  private static final String DELETE_XCNF_PIVOT_COLUMN_SQL = Queries.deleteQueryOf(TABLE,
      new Column[] { VIEW_NAME_KEYCOLUMN, PROFILE_NAME_KEYCOLUMN, OWNER_KEYCOLUMN });

  private static final Supplier<String> MATCHES_XCNF_PIVOT_COLUMN_SQL =  Suppliers.memoize(() -> Queries.matchesQueryOf(TABLE, COLUMNS));

  XcnfViewPivotColumnsDeserializer(XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
    super(changeLogDeserializer);
  }

  /**
   * A null column block matches only when no rows are stored for the pivot. Otherwise the list
   * size must equal the stored count: with 3 stored rows and 2 changelog columns it returns false
   * at once, and with 2 and 2 each column must match exactly one row.
   */
  public final boolean existsSame(String viewName, String profileName, int owner, final ViewPivots.Pivot.PivotColumns pivotColumns) {
    final int pivotColumnCount = getJdbcTemplate().queryForObject(COUNT_XCNF_PIVOT_COLUMN_SQL, Integer.class, viewName, profileName, owner);
    if (pivotColumns == null) {
      return pivotColumnCount == 0;
    }
    final List<ViewPivots.Pivot.PivotColumns.PivotColumn> columns = pivotColumns.getPivotColumn();
    if (columns.size() != pivotColumnCount) {
      return false;
    }
    for (ViewPivots.Pivot.PivotColumns.PivotColumn column : columns) {
      if (!existsSame(viewName, profileName, owner, column)) {
        return false;
      }
    }
    return true;
  }

  private boolean existsSame(String viewName, String profileName, int owner, final ViewPivots.Pivot.PivotColumns.PivotColumn pivotColumn) {
    Object[] sqlArgs = pivotColumnValuesOf(viewName, profileName, owner, pivotColumn);
    // Twenty values, in COLUMNS order, are passed through doubleElementsOf before binding; a count
    // other than 1 means no identical row.
    Integer result = getJdbcTemplate().queryForObject(MATCHES_XCNF_PIVOT_COLUMN_SQL.get(), Integer.class, doubleElementsOf(sqlArgs));
    return result == 1;
  }

  @Override
  public void clear(String viewName) {
    // not for this class
    throw new UnsupportedOperationException();
  }

  /**
   * Removes all column rows of one pivot. A null view name or profile name throws
   * NullPointerException before the update runs.
   */
  private void clear(String viewName, ViewPivots.Pivot pivot) {
    getJdbcTemplate().update(DELETE_XCNF_PIVOT_COLUMN_SQL, Objects.requireNonNull(viewName), Objects.requireNonNull(pivot.getProfileName()),
        pivot.getOwner());
  }

  /**
   * Clearing before inserting keeps old columns from staying beside the new ones, which would also
   * make existsSame's count differ from the list size. A pivot without a column block ends with no
   * stored columns for its triple.
   */
  public final void deserialize(String viewName, ViewPivots.Pivot pivot) {
    clear(viewName, pivot);
    ViewPivots.Pivot.PivotColumns pivotColumns = pivot.getPivotColumns();
    if (pivotColumns == null) {
      return;
    }
    List<ViewPivots.Pivot.PivotColumns.PivotColumn> columns = pivotColumns.getPivotColumn();
    for (ViewPivots.Pivot.PivotColumns.PivotColumn column : columns) {
      deserialize(viewName, pivot.getProfileName(), pivot.getOwner(), column);
    }
  }

  protected abstract void deserialize(String viewName, String profileName, int owner, ViewPivots.Pivot.PivotColumns.PivotColumn pivotColumn);
  
  /**
   * Key values in the order view name, profile name, owner, id, column name, column type; only the
   * column name is checked for null.
   */
  protected Object[] pivotColumnKeyValuesOf(String viewName, String profileName, int owner, ViewPivots.Pivot.PivotColumns.PivotColumn pivotColumn) {
    return new Object[] {
        viewName,
        profileName,
        owner,
        pivotColumn.getId(),
        Objects.requireNonNull(pivotColumn.getColumnName()),
        pivotColumn.getColumnType()
    };
  }

  /**
   * Ordered exactly like COLUMNS, so the getRank value lands in the sortierung position and
   * getSort in sort. Reordering either array alone would compare values against the wrong columns.
   */
  protected Object[] pivotColumnValuesOf(String viewName, String profileName, int owner, ViewPivots.Pivot.PivotColumns.PivotColumn pivotColumn) {
    return new Object[] {
        pivotColumn.getColumnLabel(),
        pivotColumn.getAddColumnType(),
        pivotColumn.getValueType(),
        pivotColumn.getExcelType(),
        pivotColumn.getAlignment(),
        pivotColumn.getLabelAlignment(),
        pivotColumn.getRenderer(),
        pivotColumn.getRank(),
        pivotColumn.isKey(),
        pivotColumn.getSort(),
        pivotColumn.isNullFirst(),
        pivotColumn.getAggFunc(),
        pivotColumn.isAggDisplay(),
        pivotColumn.getAggParam(),
        viewName,
        profileName,
        owner,
        pivotColumn.getId(),
        Objects.requireNonNull(pivotColumn.getColumnName()),
        pivotColumn.getColumnType()
    };
  }

}
