package xcnf.core.parser;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the select list and the tables of a select query and matches the select items with the
 * columns of the query's result set: {@link #parse()} reads the text, {@link #resolve()} matches,
 * {@link #getColumns()} gives the columns by alias (the result set's labels).
 */
public class SqlParser {

  private final String sql;
  private final ResultSetMetaData metaData;
  /**
   * The select items; a {@code *} item has the alias "*" and its qualifier as table alias.
   */
  private final List<SqlColumnDesc> items = new ArrayList<>();
  private final List<SqlTableDesc> tables = new ArrayList<>();
  private final Map<String, SqlColumnDesc> columns = new LinkedHashMap<>();

  public SqlParser(String sql, ResultSetMetaData metaData) {
    this.sql = sql;
    this.metaData = metaData;
  }

  /**
   * Reads the select list and the from list of the query's first query block.
   */
  public void parse() throws LexException {
    items.clear();
    tables.clear();
    final SqlSplitter splitter = new SqlSplitter();
    splitter.split(sql);
    List<Symbol> selectList = splitter.getSelectSymbols();
    if (!selectList.isEmpty() && (selectList.get(0).isKeyword("distinct") || selectList.get(0).isKeyword("unique") || selectList.get(0).isKeyword("all"))) {
      selectList = selectList.subList(1, selectList.size());
    }
    for (List<Symbol> item : splitAtCommas(selectList)) {
      items.add(toColumn(item));
    }
    parseTables(splitter.getFromSymbols());
  }

  /**
   * Matches the select items in order with the result set's columns; a {@code *} item takes the
   * columns that the other items leave (with several, each takes the columns that the result set
   * names its table for). An unqualified column gets the alias of the only table or of the one
   * table that the result set names.
   *
   * @throws LexException
   *           if the select list does not fit the result set
   */
  public void resolve() throws LexException, SQLException {
    columns.clear();
    final int count = metaData.getColumnCount();
    final int stars = (int)items.stream().filter(item -> "*".equals(item.getColumnAlias())).count();
    final int starColumns = count - (items.size() - stars);
    if (stars == 0 ? starColumns != 0 : starColumns < 0) {
      throw mismatch(count);
    }
    int index = 1;
    for (SqlColumnDesc item : items) {
      if (!"*".equals(item.getColumnAlias())) {
        if (index > count) {
          throw mismatch(count);
        }
        final SqlColumnDesc column = SqlColumnDesc.of(metaData, index);
        column.setColumnName(item.getColumnName());
        column.setColumnExpression(item.getColumnExpression());
        column.setSchemaName(item.getSchemaName());
        assignTable(column, item.getTableAlias() != null ? item.getTableAlias() : item.getColumnName() != null ? tableAliasOf(index) : null);
        columns.put(column.getColumnAlias(), column);
        index++;
        continue;
      }
      final SqlTableDesc starTable = tableOf(item.getTableAlias());
      final int first = index;
      while (index <= count && (stars == 1 ? index < first + starColumns : isOfTable(index, starTable))) {
        final SqlColumnDesc column = SqlColumnDesc.of(metaData, index);
        assignTable(column, item.getTableAlias() != null ? item.getTableAlias() : tableAliasOf(index));
        columns.put(column.getColumnAlias(), column);
        index++;
      }
    }
    if (index != count + 1) {
      throw mismatch(count);
    }
  }

  private static LexException mismatch(int count) {
    return new LexException("the select list does not fit the " + count + " columns of the result set");
  }

  public Map<String, SqlColumnDesc> getColumns() {
    return columns;
  }

  private SqlColumnDesc toColumn(List<Symbol> item) throws LexException {
    final int n = item.size();
    final Symbol last = item.get(n - 1);
    if (last.getType() == Symbol.OPERATOR && "*".equals(last.getText()) && (n == 1 || n >= 3 && item.get(n - 2).getType() == Symbol.DOT)) {
      final SqlColumnDesc star = new SqlColumnDesc("*");
      star.setTableAlias(n >= 3 ? nameOf(item.get(n - 3)) : null);
      return star;
    }
    List<Symbol> expression = item;
    String alias = null;
    if (n >= 2 && isName(last) && (item.get(n - 2).isKeyword("as") || endsOperand(item.get(n - 2)))) {
      alias = nameOf(last);
      expression = item.subList(0, item.get(n - 2).isKeyword("as") ? n - 2 : n - 1);
    }
    if (expression.isEmpty()) {
      throw new LexException("select item without expression at " + item.get(0).getStart());
    }
    final SqlColumnDesc column = new SqlColumnDesc(alias);
    final int m = expression.size();
    if (isColumnReference(expression)) {
      column.setColumnName(nameOf(expression.get(m - 1)));
      column.setTableAlias(m >= 3 ? nameOf(expression.get(m - 3)) : null);
      column.setSchemaName(m == 5 ? nameOf(expression.get(0)) : null);
    } else {
      column.setColumnExpression(sql.substring(expression.get(0).getStart(), expression.get(m - 1).getEnd()));
    }
    return column;
  }

  /**
   * Reads table references separated by commas or joins; join conditions are skipped.
   */
  private void parseTables(List<Symbol> fromList) throws LexException {
    int i = 0;
    while (i < fromList.size()) {
      i = parseTable(fromList, i);
      int depth = 0;
      while (i < fromList.size()) {
        final Symbol symbol = fromList.get(i++);
        if (depth == 0 && (symbol.getType() == Symbol.COMMA || symbol.isKeyword("join"))) {
          break;
        }
        depth += symbol.getType() == Symbol.LEFT_PAREN ? 1 : symbol.getType() == Symbol.RIGHT_PAREN ? -1 : 0;
      }
    }
  }

  private int parseTable(List<Symbol> fromList, int start) throws LexException {
    int i = start;
    final Symbol symbol = fromList.get(i);
    String schema = null;
    String table = null;
    if (symbol.getType() == Symbol.LEFT_PAREN) {
      int depth = 0;
      do {
        depth += fromList.get(i).getType() == Symbol.LEFT_PAREN ? 1 : fromList.get(i).getType() == Symbol.RIGHT_PAREN ? -1 : 0;
        i++;
      } while (depth > 0);
      final List<Symbol> inner = fromList.subList(start + 1, i - 1);
      if (!inner.isEmpty() && !inner.get(0).isKeyword("select") && !inner.get(0).isKeyword("with")) {
        // a parenthesized join
        parseTables(inner);
        return i;
      }
    } else if (isName(symbol)) {
      table = nameOf(symbol);
      i++;
      if (i + 1 < fromList.size() && fromList.get(i).getType() == Symbol.DOT && isName(fromList.get(i + 1))) {
        schema = table;
        table = nameOf(fromList.get(i + 1));
        i += 2;
      }
      if (i < fromList.size() && "@".equals(fromList.get(i).getText())) {
        // skip a database link
        do {
          i++;
        } while (i < fromList.size() && (isName(fromList.get(i)) || fromList.get(i).getType() == Symbol.DOT));
      }
    } else {
      throw new LexException("table expected at " + symbol.getStart());
    }
    if (i < fromList.size() && fromList.get(i).isKeyword("as")) {
      i++;
    }
    String alias = null;
    if (i < fromList.size() && isName(fromList.get(i))) {
      alias = nameOf(fromList.get(i++));
    }
    if (table != null || alias != null) {
      tables.add(new SqlTableDesc(schema, table, alias));
    }
    return i;
  }

  /**
   * Splits at the commas outside parentheses.
   */
  private static List<List<Symbol>> splitAtCommas(List<Symbol> symbols) throws LexException {
    final List<List<Symbol>> parts = new ArrayList<>();
    int depth = 0;
    int start = 0;
    for (int i = 0; i <= symbols.size(); i++) {
      if (i == symbols.size() || depth == 0 && symbols.get(i).getType() == Symbol.COMMA) {
        if (i == start) {
          throw new LexException("empty select item");
        }
        parts.add(symbols.subList(start, i));
        start = i + 1;
      } else {
        depth += symbols.get(i).getType() == Symbol.LEFT_PAREN ? 1 : symbols.get(i).getType() == Symbol.RIGHT_PAREN ? -1 : 0;
      }
    }
    return parts;
  }

  private SqlTableDesc tableOf(String alias) {
    return tables.stream().filter(table -> table.getTableAlias().equals(alias)).findFirst().orElse(null);
  }

  /**
   * Returns the alias of the only table, or of the one table named like the result set column's
   * table; otherwise null.
   */
  private String tableAliasOf(int index) throws SQLException {
    if (tables.size() == 1) {
      return tables.get(0).getTableAlias();
    }
    final String tableName = metaData.getTableName(index);
    final List<SqlTableDesc> named = new ArrayList<>();
    for (SqlTableDesc table : tables) {
      if (table.getTableName() != null && table.getTableName().equalsIgnoreCase(tableName)) {
        named.add(table);
      }
    }
    return named.size() == 1 ? named.get(0).getTableAlias() : null;
  }

  /**
   * Tells whether the result set names the given table (any table for null) for a column.
   */
  private boolean isOfTable(int index, SqlTableDesc table) throws SQLException {
    final String tableName = metaData.getTableName(index);
    return tableName != null && !tableName.isEmpty() && (table == null || tableName.equalsIgnoreCase(table.getTableName()));
  }

  private void assignTable(SqlColumnDesc column, String alias) {
    column.setTableAlias(alias);
    final SqlTableDesc table = tableOf(alias);
    if (table != null) {
      column.setTableName(table.getTableName());
      if (column.getSchemaName() == null) {
        column.setSchemaName(table.getSchemaName());
      }
    }
  }

  private static boolean isName(Symbol symbol) {
    return symbol.getType() == Symbol.NAME || symbol.getType() == Symbol.QUOTED_NAME;
  }

  /**
   * Tells whether a symbol may end an expression, so that a name after it is an alias.
   */
  private static boolean endsOperand(Symbol symbol) {
    final int type = symbol.getType();
    return isName(symbol) || type == Symbol.NUMBER || type == Symbol.STRING || type == Symbol.PARAMETER || type == Symbol.RIGHT_PAREN
      || symbol.isKeyword("end") || symbol.isKeyword("null");
  }

  /**
   * Tells whether the symbols are a plain column: [[schema.]table.]column.
   */
  private static boolean isColumnReference(List<Symbol> expression) {
    if (expression.size() % 2 == 0 || expression.size() > 5) {
      return false;
    }
    for (int i = 0; i < expression.size(); i++) {
      if (i % 2 == 0 ? !isName(expression.get(i)) : expression.get(i).getType() != Symbol.DOT) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns a name as the catalog spells it: unquoted names in upper case.
   */
  private static String nameOf(Symbol symbol) {
    return symbol.getType() == Symbol.QUOTED_NAME ? symbol.getText() : symbol.getText().toUpperCase(Locale.ROOT);
  }

}
