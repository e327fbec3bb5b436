package xcnf.tools.view.panel.cmd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.Interval;

import xcnf.core.parser.SqlColumnDesc;
import xcnf.core.parser.SqlTableDesc;
import xcnf.core.view.query.Annotation;
import xcnf.tools.sql.parser.PlSqlParser;

/**
 * A parsed view query: its tables and select items (those of its first query block), its
 * annotations, its no-data select and its dbspec. Unquoted names of columns, tables and schemas
 * are given in upper case, as the database catalog and the result set labels spell them; table
 * aliases are given as the from clause writes them, and a column's table qualifier as the alias it
 * names (compared without regard to case).
 */
final class Query {

  /**
   * A column that the dbspec ties a select item to.
   */
  static final class DbColumn {
    public final String tableAlias;
    public final String dbColumn;

    DbColumn(String tableAlias, String dbColumn) {
      this.tableAlias = tableAlias;
      this.dbColumn = dbColumn;
    }
  }

  private final String dbSpec;
  private final List<Annotation> annotations;
  private final PlSqlParser.Query_blockContext firstQueryBlock;
  private final String noDataSql;
  private final List<SqlTableDesc> tableDescs = new ArrayList<>();
  private final List<SqlColumnDesc> columnDescs = new ArrayList<>();

  Query(String dbSpec, List<Annotation> annotations, PlSqlParser.Sql_select_queryContext parsedSql, String noDataSql) {
    this.dbSpec = dbSpec;
    this.annotations = annotations;
    this.firstQueryBlock = firstQueryBlockOf(parsedSql.select_statement().subquery());
    this.noDataSql = noDataSql;
    if (firstQueryBlock.from_clause() != null) {
      firstQueryBlock.from_clause().table_ref().forEach(this::addTables);
    }
    firstQueryBlock.select_list().select_item().forEach(this::addColumn);
  }

  List<Annotation> getAnnotations() {
    return annotations;
  }

  /**
   * The query with a false condition, which returns no rows but the query's columns.
   */
  String noDataSelectSql() {
    return noDataSql;
  }

  boolean containsWhere() {
    return firstQueryBlock.where_clause() != null;
  }

  /**
   * The tables of the from clause, joined ones included; a subquery with an alias has a null
   * table name.
   */
  List<SqlTableDesc> getTableDescList() {
    return Collections.unmodifiableList(tableDescs);
  }

  /**
   * The select items. A plain column has its column name, its table alias if qualified and as
   * alias its own alias or its column name; an expression has its text and its alias or null;
   * {@code *} and {@code t.*} have the alias "*".
   */
  List<SqlColumnDesc> getColumnDescList() {
    return Collections.unmodifiableList(columnDescs);
  }

  /**
   * Looks the alias up in the dbspec, a comma-separated list of {@code alias=tableAlias.dbColumn}
   * that follows the "--@" of the query's first line, e.g. {@code --@LABEL=e.LAST_NAME}.
   */
  Optional<DbColumn> analyseDbSpec(String alias) {
    if (dbSpec == null || alias == null) {
      return Optional.empty();
    }
    for (String entry : dbSpec.split(",")) {
      final int assignment = entry.indexOf('=');
      final int dot = entry.lastIndexOf('.');
      if (assignment > 0 && dot > assignment && alias.equals(normalize(entry.substring(0, assignment)))) {
        return Optional.of(new DbColumn(tableAliasOf(entry.substring(assignment + 1, dot).trim()), normalize(entry.substring(dot + 1))));
      }
    }
    return Optional.empty();
  }

  private static PlSqlParser.Query_blockContext firstQueryBlockOf(PlSqlParser.SubqueryContext subquery) {
    final PlSqlParser.Subquery_basicContext basic = subquery.subquery_basic(0);
    return basic.query_block() != null ? basic.query_block() : firstQueryBlockOf(basic.select_statement().subquery());
  }

  private void addTables(PlSqlParser.Table_refContext tableRef) {
    addTables(tableRef.table_primary());
    tableRef.join_clause().forEach(join -> addTables(join.table_primary()));
  }

  private void addTables(PlSqlParser.Table_primaryContext table) {
    if (table instanceof PlSqlParser.NamedTableContext) {
      final PlSqlParser.NamedTableContext named = (PlSqlParser.NamedTableContext) table;
      final PlSqlParser.Table_nameContext name = named.table_name();
      tableDescs.add(new SqlTableDesc(name.schema == null ? null : normalize(name.schema), normalize(name.name), aliasOf(named.table_alias())));
    } else if (table instanceof PlSqlParser.SubqueryTableContext) {
      final String alias = aliasOf(((PlSqlParser.SubqueryTableContext) table).table_alias());
      if (alias != null) {
        tableDescs.add(new SqlTableDesc(null, null, alias));
      }
    } else {
      addTables(((PlSqlParser.NestedTableRefContext) table).table_ref());
    }
  }

  private void addColumn(PlSqlParser.Select_itemContext item) {
    if (item instanceof PlSqlParser.AllColumnsContext) {
      columnDescs.add(new SqlColumnDesc("*"));
      return;
    }
    if (item instanceof PlSqlParser.TableAllColumnsContext) {
      final List<PlSqlParser.IdContext> ids = ((PlSqlParser.TableAllColumnsContext) item).id();
      final SqlColumnDesc column = new SqlColumnDesc("*");
      column.setTableAlias(tableAliasOf(ids.get(ids.size() - 1).getText()));
      if (ids.size() == 2) {
        column.setSchemaName(normalize(ids.get(0)));
      }
      columnDescs.add(column);
      return;
    }
    final PlSqlParser.ExprColumnContext exprColumn = (PlSqlParser.ExprColumnContext) item;
    final PlSqlParser.PrimaryContext primary = exprColumn.expr().primary();
    final boolean plain = primary != null && primary.function_call() == null && !primary.id().isEmpty() && primary.OUTER_JOIN_MARK() == null;
    final List<PlSqlParser.IdContext> ids = plain ? primary.id() : List.of();
    final String columnName = plain ? normalize(ids.get(ids.size() - 1)) : null;
    final String alias = exprColumn.column_alias() != null ? normalize(exprColumn.column_alias().id()) : columnName;
    final SqlColumnDesc column = new SqlColumnDesc(alias);
    if (plain) {
      column.setColumnName(columnName);
      if (ids.size() >= 2) {
        column.setTableAlias(tableAliasOf(ids.get(ids.size() - 2).getText()));
      }
      if (ids.size() >= 3) {
        column.setSchemaName(normalize(ids.get(ids.size() - 3)));
      }
    } else {
      column.setColumnExpression(textOf(exprColumn.expr()));
    }
    columnDescs.add(column);
  }

  private static String aliasOf(PlSqlParser.Table_aliasContext alias) {
    return alias == null ? null : unquote(alias.id().getText());
  }

  /**
   * The alias of the from clause's table that the qualifier names, else the qualifier.
   */
  private String tableAliasOf(String qualifier) {
    final String name = unquote(qualifier);
    final boolean quoted = !name.equals(qualifier);
    return tableDescs.stream().map(SqlTableDesc::getTableAlias)
      .filter(alias -> alias != null && (quoted ? alias.equals(name) : alias.equalsIgnoreCase(name))).findFirst().orElse(name);
  }

  private static String textOf(ParserRuleContext rule) {
    return rule.start.getInputStream().getText(Interval.of(rule.start.getStartIndex(), rule.stop.getStopIndex()));
  }

  private static String normalize(PlSqlParser.IdContext id) {
    return normalize(id.getText());
  }

  /**
   * A quoted name without its quotes, an unquoted one in upper case.
   */
  private static String normalize(String name) {
    final String trimmed = name.trim();
    final String unquoted = unquote(trimmed);
    return unquoted.equals(trimmed) ? trimmed.toUpperCase(Locale.ROOT) : unquoted;
  }

  private static String unquote(String name) {
    if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
      return name.substring(1, name.length() - 1).replace("\"\"", "\"");
    }
    return name;
  }

}
