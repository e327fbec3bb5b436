/*
 * Builds SqlMetaData for a query by joining the JDBC result set metadata with what the parser
 * found in the query text. Each result column is keyed by alias. Where the parse has the same
 * alias, its column name, expression, table alias and schema replace the JDBC values, and the
 * table alias is then resolved to a parsed table to fill in the table name. Unqualified columns in
 * a multi-table query are assigned by asking the database metadata which table has the column.
 */
package xcnf.tools.view.panel.cmd;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.lang.NonNull;

import xcnf.core.parser.SqlColumnDesc;
import xcnf.core.parser.SqlTableDesc;
import xcnf.core.util.Lambdas;
import xcnf.tools.sql.SqlColumnDescs;

final class ToSqlMetaDataExtractor extends AbstractToSqlMetaDataExtractor {

  ToSqlMetaDataExtractor(DataSource dataSource, Query query) {
    super(dataSource, query);
  }

  @Override
  @NonNull
  protected final SqlMetaData extractData(ResultSetMetaData resultSetMetaData) throws SQLException {
    final SqlMetaData result = new SqlMetaData();
    final List<SqlColumnDesc> extractedColumnDescs = SqlColumnDescs.toColumnDescList(resultSetMetaData);
    // A repeated result alias, such as two columns both named ID, throws IllegalArgumentException.
    result.columnNameToColumnDescMap = extractedColumnDescs.stream().collect(Collectors.toMap(SqlColumnDesc::getColumnAlias, Function.identity(), (c1, c2) -> {
      throw new IllegalArgumentException("non-unique column: " + c1.getColumnAlias());
    }));
    result.tableNameToTableDescMap = query.getTableDescList().stream().collect(Collectors.toMap(SqlTableDesc::getTableAlias, Function.identity()));
    // Are the column sources unambiguous?
    final boolean columnSourcesCouldBeDetermined = query.getColumnDescList().size() == 1 || query.getColumnDescList().stream().noneMatch(c -> "*".equals(c.getColumnAlias()) && c.getTableAlias() != null);
    // Several qualified wildcards (a.*, b.*) share the alias "*", which names no result column;
    // the first one is kept.
    final Map<String, SqlColumnDesc> parsedColumnDescs = query.getColumnDescList().stream().filter(c -> c.getColumnAlias() != null)
      .collect(Collectors.toMap(SqlColumnDesc::getColumnAlias, Function.identity(), (c1, c2) -> c1));
    // The flag above is false when a select list of several items contains a qualified wildcard
    // like a.*, since unqualified columns then can't be tied to one table. rethrowConsumer is used
    // because getTableDescForColumn throws the checked SQLException.
    result.columnNameToColumnDescMap.values().stream().forEach(Lambdas.rethrowConsumer(extractedColumnDesc -> {
      // If we have parsed information on this column, retrieve it.
      final SqlColumnDesc parsedColumnDesc = parsedColumnDescs.getOrDefault(extractedColumnDesc.getColumnAlias(), extractedColumnDesc);
      // getOrDefault returns the extracted object itself when no parsed entry exists, so this
      // identity check means parsed data was found.
      if (extractedColumnDesc != parsedColumnDesc) {
        // Copy parsed data into the extracted columns description
        extractedColumnDesc.setColumnName(parsedColumnDesc.getColumnName());
        extractedColumnDesc.setColumnExpression(parsedColumnDesc.getColumnExpression());
        extractedColumnDesc.setTableAlias(parsedColumnDesc.getTableAlias());
        extractedColumnDesc.setSchemaName(parsedColumnDesc.getSchemaName());
      }
      if (extractedColumnDesc.getColumnName() != null && !query.getTableDescList().isEmpty()) {
        SqlTableDesc parsedTableDesc = result.tableNameToTableDescMap.get(extractedColumnDesc.getTableAlias());
        if (columnSourcesCouldBeDetermined && parsedTableDesc == null && extractedColumnDesc.getTableAlias() == null) {
          parsedTableDesc = getTableDescForColumn(query.getTableDescList(), extractedColumnDesc).orElse(null);
        }
        if (parsedTableDesc == null) {
          // Returning from the consumer skips to the next column, leaving its table fields as they
          // are.
          return;
        }
        extractedColumnDesc.setTableName(parsedTableDesc.getTableName());
        if (extractedColumnDesc.getTableName() == null) {
          extractedColumnDesc.setColumnName(null);
        }
        extractedColumnDesc.setTableAlias(parsedTableDesc.getTableAlias());
      }
    }));
    return result;
  }

  /**
   * With one candidate, that table is chosen outright. Otherwise the first named table whose
   * database metadata has exactly one matching column wins: in select id from a, b, if only a has
   * ID, a is picked. No match gives empty.
   */
  private Optional<SqlTableDesc> getTableDescForColumn(List<SqlTableDesc> candidates, SqlColumnDesc column) throws SQLException {
    if (candidates.size() == 1) {
      return Optional.of(query.getTableDescList().get(0));
    }
    // Get column descriptions for column name and check unambiguity
    for (SqlTableDesc table : candidates) {
      if (table.getTableName() != null && SqlColumnDescs.getColumnDescsFromDatabaseMetaData(dataSource, null, column.getSchemaName(), table.getTableName(), column.getColumnName()).size() == 1) {
        return Optional.of(table);
      }
    }
    return Optional.empty();
  }
}
