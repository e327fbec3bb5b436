/*
 * Checks and writes a view's parameter rows in the xcnf_parameter table from a changelog's
 * ViewParameters. exists and existsSame both go through testParameters. It keeps only
 * default-profile parameters unless the ANY option is set, and it stops at the first parameter
 * that fails. exists compares key columns only, while existsSame compares all columns. deserialize
 * applies the same profile filter, hands each kept parameter to the subclass's per-parameter
 * deserialize and sums the row counts it returns. The SQL strings are static and shared by every
 * instance.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.Suppliers;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

import xcnf.core.Configuration;
import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.tools.view.changelog.ViewParameters;

abstract class XcnfViewParameterDeserializer extends XcnfViewDeserializer {

  protected static final Table TABLE = Table.dualBackedSourceOf("xcnf_parameter");

  protected static final Column VIEW_NAME_KEYCOLUMN = Column.of(TABLE, "view_name", null, true);

  /**
   * Binding order for parameterValuesOf: the four value columns first, then the four columns
   * created with the extra true argument; parameterKeyValuesOf lists those four in the same order.
   */
  protected static final Column[] COLUMNS = new Column[] {
      Column.of(TABLE, "value"),
      Column.of(TABLE, "value2"),
      Column.of(TABLE, "value3"),
      Column.of(TABLE, "value4"),
      VIEW_NAME_KEYCOLUMN,
      Column.of(TABLE, "profile_nr", null, true),
      Column.of(TABLE, "context", null, true),
      Column.of(TABLE, "name", null, true) };

  /**
   * Deletes by view name alone, so clear drops the rows of every profile, context and name stored
   * for that view.
   */
  private static final String DELETE_XCNF_PARAMETER_SQL = Queries.deleteQueryOf(TABLE, new Column[] { VIEW_NAME_KEYCOLUMN });

  /**
   * Built once on the first get and then reused. The count covers only the COLUMNS entries whose
   * isPrimaryKey is true, and exists treats a count of exactly 1 as present.
   */
  private static final Supplier<String> EXISTS_XCNF_PARAMETER_SQL = Suppliers.memoize(() -> Queries.countQueryOf(TABLE, Arrays.stream(COLUMNS)
      .filter(Column::isPrimaryKey)
      .toArray(Column[]::new)));

  private static final Supplier<String> MATCHES_XCNF_PARAMETER_SQL = Suppliers.memoize(() -> Queries.matchesQueryOf(TABLE, COLUMNS));

  XcnfViewParameterDeserializer(XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
    super(changeLogDeserializer);
  }

  public boolean exists(ViewParameters viewParameters) {
    getChangeLogDeserializer().getDeserializerContext().getProgressTicker()
        .issue("Compare " + viewParameters.getViewName() + " parameters...");
    return testParameters(viewParameters, this::exists);
  }

  public boolean existsSame(ViewParameters viewParameters) {
    return testParameters(viewParameters, this::existsSame);
  }

  /**
   * Returns true when the changelog carries no parameter block, so absent input passes both
   * checks. With ANY unset, a parameter whose profile number differs from the default layout
   * profile number is skipped and cannot cause a false result. For example, one parameter for the
   * default profile and one for another profile lead to a single database query.
   */
  private boolean testParameters(ViewParameters viewParameters, BiPredicate<String, ViewParameters.Parameter> viewParameterTest) {
    if (viewParameters == null) {
      return true;
    }
    List<ViewParameters.Parameter> parameters = viewParameters.getParameter();
    // An empty list is treated as malformed input and throws, rather than passing because nothing
    // was tested.
    if (parameters.isEmpty()) {
      throw new IllegalStateException("Parameters must not be empty!");
    }
    final String viewName = Objects.requireNonNull(viewParameters.getViewName());
    boolean anyProfile = getChangeLogDeserializer().getDeserializerContext().getOptions().contains(ParameterDeserializeOption.ANY);
    for (ViewParameters.Parameter parameter : parameters) {
      if ((anyProfile || parameter.getProfileNr() == Configuration.DEFAULT_LAYOUT_PROFILE_NR.intValue())
          && !viewParameterTest.test(viewName, parameter)) {
        return false;
      }
    }
    return true;
  }

  protected boolean exists(String viewName, ViewParameters.Parameter parameter) {
    return getJdbcTemplate().queryForObject(EXISTS_XCNF_PARAMETER_SQL.get(), Integer.class, parameterKeyValuesOf(viewName, parameter)) == 1;
  }

  private boolean existsSame(String viewName, ViewParameters.Parameter parameter) {
    Object[] sqlArgs = parameterValuesOf(viewName, parameter);
    // The eight values, in COLUMNS order, are passed through doubleElementsOf before binding. Only
    // a count of exactly 1 means an identical row, so 0 or several matching rows give false.
    Integer result = getJdbcTemplate().queryForObject(MATCHES_XCNF_PARAMETER_SQL.get(), Integer.class, doubleElementsOf(sqlArgs));
    return result == 1;
  }

  @Override
  public void clear(String viewName) {
    getJdbcTemplate().update(DELETE_XCNF_PARAMETER_SQL, Objects.requireNonNull(viewName));
  }

  /**
   * Mirrors testParameters: null yields 0, an empty list throws, and non-default profiles are
   * skipped unless ANY is set. The result is the sum of what each subclass call reports, so it is
   * 0 when every parameter is filtered out.
   */
  public final int deserialize(ViewParameters viewParameters) {
    if (viewParameters == null) {
      return 0;
    }
    List<ViewParameters.Parameter> parameters = viewParameters.getParameter();
    if (parameters.isEmpty()) {
      throw new IllegalStateException("Parameters must not be empty!");
    }
    boolean anyProfile = getChangeLogDeserializer().getDeserializerContext().getOptions().contains(ParameterDeserializeOption.ANY);
    final String viewName = Objects.requireNonNull(viewParameters.getViewName());
    int numberOfRowsAffected = 0;
    for (ViewParameters.Parameter parameter : parameters) {
      if(anyProfile || parameter.getProfileNr() == Configuration.DEFAULT_LAYOUT_PROFILE_NR.intValue()) {
        numberOfRowsAffected += deserialize(viewName, parameter);
      }
    }
    return numberOfRowsAffected;
  }
  
  protected abstract int deserialize(String viewName, ViewParameters.Parameter parameter);

  /**
   * Key values for the existence count, in the order view name, profile number, context, name. A
   * null context or name throws NullPointerException before any query runs.
   */
  protected Object[] parameterKeyValuesOf(String viewName, ViewParameters.Parameter parameter) {
    return new Object[] {
        viewName,
        parameter.getProfileNr(),
        Objects.requireNonNull(parameter.getContext()),
        Objects.requireNonNull(parameter.getParameterName())
    };
  }

  /**
   * Ordered exactly like COLUMNS; reordering one without the other would compare values against
   * the wrong columns.
   */
  protected Object[] parameterValuesOf(String viewName, ViewParameters.Parameter parameter) {
    return new Object[] {
        parameter.getValue(),
        parameter.getValue2(),
        parameter.getValue3(),
        parameter.getValue4(),
        viewName,
        parameter.getProfileNr(),
        Objects.requireNonNull(parameter.getContext()),
        Objects.requireNonNull(parameter.getParameterName())
    };
  }

}
