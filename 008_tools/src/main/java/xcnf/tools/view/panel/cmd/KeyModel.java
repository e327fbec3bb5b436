package xcnf.tools.view.panel.cmd;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

import xcnf.core.parser.LexException;
import xcnf.core.parser.SqlColumnDesc;
import xcnf.core.parser.SqlParser;
import xcnf.core.parser.SqlSplitter;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.query.Annotation;
import xcnf.core.view.query.Annotations;
import xcnf.core.view.query.Queries;
import xcnf.core.view.query.ViewQuery;

/**
 * Implements a model for the definition of query keys for Link views.
 *
 * @deprecated for removal
 */
@Deprecated(since = "11.1", forRemoval = true)
public final class KeyModel extends SimpleFilterModel {

  /**
   * uid for Serialization.
   */
  private static final long serialVersionUID = 1L;

  @Deprecated(since = "11.1", forRemoval = true)
  public KeyModel() {
  }

  @ConfigurableConstructor
  public KeyModel(@ConfigurableParameter(jsonField = "filteredViewModel") ViewModel viewModelToFilter) {
    super(viewModelToFilter);
  }

  /**
   * Writes through the row map to the filtered model. Changing COLUMN_SYN while TABLE_SYN is "*"
   * replaces the "*" with the column's table alias from the base query. Example: the alias
   * resolves to "t", so TABLE_SYN becomes "t".
   */
  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    filteredViewModel.setValueAt(aValue, myRowMap[rowIndex], columnIndex);
    if (ViewModels.isColumnIndexAnyOf(this, columnIndex, new String[] { "COLUMN_SYN" })) {
      String tableSyn = ViewModels.getValueAt(this, rowIndex, "TABLE_SYN", String.class);
      // Only the "*" placeholder is replaced; an explicit alias is kept.
      if ("*".equals(tableSyn)) {
        // set the default table alias from the base model:
        ViewModels.setValueAt(this, getTableSyn(aValue), rowIndex, "TABLE_SYN");
      }
    }
  }

  /**
   * Returns null for a null or unknown column. Returns "*" when no metadata is available, which
   * leaves the placeholder as it was.
   */
  private String getTableSyn(Object columnSyn) {
    if (columnSyn == null) {
      return null;
    }
    final Map<String, SqlColumnDesc> attributeToSqlColumnDescMap = makeAttributeMap();
    if (attributeToSqlColumnDescMap == null) {
      return "*";
    }
    final SqlColumnDesc sqlColumnDesc = attributeToSqlColumnDescMap.get(columnSyn);
    if (sqlColumnDesc == null) {
      return null;
    }
    return sqlColumnDesc.getTableAlias();
  }

  /**
   * Needs a satellite with exactly one base row, otherwise returns null. Each call runs a query
   * against the database.
   */
  Map<String, SqlColumnDesc> makeAttributeMap() {
    final ViewSatellite sat = getSatellite();
    if (sat == null) {
      return null;
    }
    final int[] baseRow = sat.getBaseRowIndizes();
    if (baseRow.length != 1) {
      return null;
    }

    // The template keeps the select and from parts of QUERY with "where 1=0", so only metadata and
    // no rows come back. Annotations are taken from the raw QUERY to resolve parameters.
    final String queryTemplate = buildQuery(sat.getMasterBaseModel(), baseRow[0]);
    final List<Annotation> queryAnnotations = Annotations.parseAnnotationsOf(ViewModels.getValueAt(sat.getMasterBaseModel(), baseRow[0], "QUERY", String.class));
    final ViewQuery query = Queries.resolveQueryParameters(getViewContext(), queryAnnotations, queryTemplate);

    // The extractor parses the template rather than the resolved SQL. Both share the same select
    // list and aliases.
    final ResultSetExtractor<Map<String, SqlColumnDesc>> columnDescExtractor = (resultSet) -> KeyModel.extractColumnDescs(resultSet, queryTemplate);
    return new JdbcTemplate(getViewContext().getDataSource()).query(query.getSQL(), columnDescExtractor, query.getBindings().toArray());
  }

  /**
   * Extracts the SQL column metadata from the specified query.
   *
   * @param resultSet
   *          a result set corresponding to the query defined by the queryTemplate
   * @param queryTemplate
   *          may be an executable empty select query result set (i.e. using false conditions)
   * @return a map from the column alias names to the column description metadata
   * @throws SQLException
   *           if something goes wrong
   */
  static Map<String, SqlColumnDesc> extractColumnDescs(ResultSet resultSet, String queryTemplate) throws SQLException {
    try {
      return parseColumnDescs(resultSet, queryTemplate);
    } catch (LexException exc) {
      // ResultSetExtractor may only throw SQLException, so parser errors are wrapped.
      throw new SQLException(exc);
    }
  }

  /**
   * Extracts the SQL column metadata from the specified query.
   *
   * @param resultSet
   *          a result set corresponding to the query defined by the queryTemplate
   * @param queryTemplate
   *          may be an executable empty select query result set (i.e. using false conditions)
   * @return a map from the column alias names to the column description metadata
   * @throws SQLException
   *           for SQL errors
   * @throws LexException
   *           for parser errors
   */
  static Map<String, SqlColumnDesc> parseColumnDescs(ResultSet resultSet, String queryTemplate) throws SQLException, LexException {
    ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
    final SqlParser parser = new SqlParser(queryTemplate, resultSetMetaData);
    // resolve() works on the parsed structure, so parse() must run first.
    parser.parse();
    parser.resolve();
    return parser.getColumns();
  }

  /**
   * Builds the query for the table alias name resolution.
   *
   * @param viewModel
   *          the model containing the {@code QUERY} column
   * @param rowIndex
   *          the row index to be processed
   * @return the resulting query with the condition replaced by {@code where 1=0}
   */
  private static String buildQuery(ViewModel viewModel, int rowIndex) {
    SqlSplitter sql = new SqlSplitter();
    sql.parseSql(ViewModels.<String>getValueAt(viewModel, rowIndex, "QUERY", String.class));
    // Example: "select a, b from t where x = 1" becomes "select a, b\nfrom t where 1=0".
    return sql.getSelect(true) + "\n" + "from " + sql.getFrom(false) + " where 1=0";
  }

}
