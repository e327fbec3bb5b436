/*
 * Turns a view's stored query text into a Query. The Query holds the optional dbspec line, the
 * parsed annotations, the parse tree of the annotation-free select, and an SQL string of the same
 * select that returns no data. buildQueryForView loads the text by view name and delegates to
 * toQuery.
 */
package xcnf.tools.view.panel.cmd;

import com.google.common.base.Strings;

import java.util.List;
import java.util.Optional;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.query.Annotation;
import xcnf.core.view.query.Annotations;
import xcnf.core.view.query.Queries;
import xcnf.core.view.query.ViewQuery;
import xcnf.tools.sql.SqlSelectQueryProcessors;
import xcnf.tools.sql.parser.PlSqlParser;
import xcnf.tools.sql.parser.PlSqlParsers;

/**
 * This class builds ViewQuery objects from the view descriptions.
 */
final class QueryBuilder {
  /**
   * tag that marks the dbspec predicate (if any) .
   *
   * @deprecated for removal
   * @see Annotations
   */
  @Deprecated(since = "11.1", forRemoval = true)
  static final String DBSPEC = "--@";

  final ViewContext viewContext;

  QueryBuilder(ViewContext viewContext) {
    this.viewContext = viewContext;
  }

  Optional<Query> buildQueryForView(String viewName) {
    return toQuery(ViewDesc.loadQuery(viewContext, viewName));
  }

  /**
   * Null or empty text gives an empty Optional. Annotations are read from the raw text, while the
   * parser only sees the text with them removed. The dbspec is the text between the leading "--@"
   * tag and the first newline, or null when the tag is absent.
   */
  Optional<Query> toQuery(String viewQueryTemplate) {
    if (Strings.isNullOrEmpty(viewQueryTemplate)) {
      return Optional.empty();
    }
    // Extract annotations
    final List<Annotation> annotations = Annotations.parseAnnotationsOf(viewQueryTemplate);
    // Remove annotations
    final String strippedViewQueryTemplate = annotations.isEmpty() ? viewQueryTemplate : Annotations.removeAnnotationsFrom(viewQueryTemplate);
    // Parse
    final PlSqlParser.Sql_select_queryContext parsedSql = PlSqlParsers.parseSelectQuery(strippedViewQueryTemplate);
    // Resolve query parameters
    final ViewQuery noDataSelectViewQuery = Queries.resolveQueryParameters(viewContext, annotations, SqlSelectQueryProcessors.toNoDataSelectQuery(parsedSql));
    // Assert no bindings
    if (!noDataSelectViewQuery.getBindings().isEmpty()) {
      // The no-data SQL is kept as a plain string without its bindings, so a parameter that
      // resolves to a binding cannot be used here.
      throw new IllegalStateException("Unexpected view query bindings encountered: " + noDataSelectViewQuery.getSQL());
    }
    // Build the query result
    return Optional.of(new Query(
      viewQueryTemplate.startsWith(DBSPEC) ? viewQueryTemplate.substring(DBSPEC.length(), viewQueryTemplate.indexOf('\n')) : null,
      annotations,
      parsedSql,
      noDataSelectViewQuery.getSQL()
    ));
  }

}
