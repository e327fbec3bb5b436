package xcnf.tools.sql;

import java.util.Map;
import java.util.TreeMap;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.misc.Interval;

import xcnf.tools.sql.parser.PlSqlParser;

/**
 * Rewrites parsed select queries.
 */
public final class SqlSelectQueryProcessors {

  private SqlSelectQueryProcessors() {
  }

  /**
   * Returns the text of the query with a false condition in each query block of its top level, so
   * that it returns no rows (aggregates without group by aside) but the same columns. An existing
   * where condition c becomes {@code 1=0 and (c)}; a block without one gets {@code where 1=0}
   * after its from clause. Example: "select a from t order by a" becomes "select a from t where
   * 1=0 order by a".
   */
  public static String toNoDataSelectQuery(PlSqlParser.Sql_select_queryContext query) {
    final PlSqlParser.Select_statementContext statement = query.select_statement();
    // insertions by character index, applied from the end so the earlier indices stay valid
    final TreeMap<Integer, String> insertions = new TreeMap<>();
    addFalseConditions(statement.subquery(), insertions);
    final CharStream input = statement.start.getInputStream();
    final int start = statement.start.getStartIndex();
    final StringBuilder sql = new StringBuilder(input.getText(Interval.of(start, statement.stop.getStopIndex())));
    for (Map.Entry<Integer, String> insertion : insertions.descendingMap().entrySet()) {
      sql.insert(insertion.getKey() - start, insertion.getValue());
    }
    return sql.toString();
  }

  private static void addFalseConditions(PlSqlParser.SubqueryContext subquery, Map<Integer, String> insertions) {
    for (PlSqlParser.Subquery_basicContext basic : subquery.subquery_basic()) {
      if (basic.query_block() == null) {
        addFalseConditions(basic.select_statement().subquery(), insertions);
        continue;
      }
      final PlSqlParser.Query_blockContext block = basic.query_block();
      if (block.where_clause() != null) {
        final PlSqlParser.ConditionContext condition = block.where_clause().condition();
        insertions.put(condition.start.getStartIndex(), "1=0 and (");
        insertions.put(condition.stop.getStopIndex() + 1, ")");
      } else {
        final int end = (block.from_clause() != null ? block.from_clause() : block.select_list()).stop.getStopIndex() + 1;
        insertions.put(end, " where 1=0");
      }
    }
  }

}
