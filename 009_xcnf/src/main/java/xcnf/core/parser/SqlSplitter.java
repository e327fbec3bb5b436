package xcnf.core.parser;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Splits the first query block of a select query into its select list and its from list. Example:
 * for "select a, b from t where x = 1", {@code getSelect(true)} is "select a, b" and
 * {@code getFrom(false)} is "t".
 */
public class SqlSplitter {

  /**
   * Keywords that end a from list (or a select list without from) at the top level.
   */
  private static final Set<String> CLAUSE_KEYWORDS = Set.of("where", "group", "having", "order", "connect", "start", "union", "intersect", "minus",
    "except", "for");

  private String sql;
  private List<Symbol> symbols;
  private int selectIndex;
  private int fromIndex;
  private int endIndex;

  /**
   * @throws IllegalArgumentException
   *           if the text has no select or unbalanced parentheses
   */
  public void parseSql(String sql) {
    try {
      split(sql);
    } catch (LexException exc) {
      throw new IllegalArgumentException(exc.getMessage(), exc);
    }
  }

  void split(String sql) throws LexException {
    final Stream stream = new Stream("");
    stream.parse(sql);
    this.sql = sql;
    symbols = stream.getSymbols();
    selectIndex = -1;
    fromIndex = -1;
    endIndex = -1;
    // a query in parentheses: its first block starts after the leading ones
    int base = 0;
    while (symbols.get(base).getType() == Symbol.LEFT_PAREN) {
      base++;
    }
    if (!symbols.get(base).isKeyword("select")) {
      base = 0;
    }
    int depth = 0;
    for (int i = 0; endIndex < 0; i++) {
      final Symbol symbol = symbols.get(i);
      final int type = symbol.getType();
      if (type == Symbol.END && (selectIndex < 0 || depth != base)) {
        throw new LexException(selectIndex < 0 ? "no select" : "unbalanced parentheses");
      }
      depth += type == Symbol.LEFT_PAREN ? 1 : type == Symbol.RIGHT_PAREN ? -1 : 0;
      if (depth < 0) {
        throw new LexException("unbalanced parentheses at " + symbol.getStart());
      } else if (selectIndex >= 0 && depth < base) {
        // the parenthesis that closes the first block
        endIndex = i;
      } else if (depth != base) {
        continue;
      } else if (selectIndex < 0) {
        selectIndex = symbol.isKeyword("select") ? i : -1;
      } else if (fromIndex < 0 && symbol.isKeyword("from")) {
        fromIndex = i;
      } else if (type == Symbol.END || type == Symbol.SEMICOLON || type == Symbol.KEYWORD && CLAUSE_KEYWORDS.contains(symbol.getText().toLowerCase(Locale.ROOT))) {
        endIndex = i;
      }
    }
  }

  /**
   * Returns the select list, with the keyword "select" if asked.
   */
  public String getSelect(boolean withKeyword) {
    return textOf(withKeyword ? selectIndex : selectIndex + 1, fromIndex >= 0 ? fromIndex : endIndex);
  }

  /**
   * Returns the from list, with the keyword "from" if asked; "" without a from clause.
   */
  public String getFrom(boolean withKeyword) {
    return fromIndex < 0 ? "" : textOf(withKeyword ? fromIndex : fromIndex + 1, endIndex);
  }

  List<Symbol> getSelectSymbols() {
    return symbols.subList(selectIndex + 1, fromIndex >= 0 ? fromIndex : endIndex);
  }

  List<Symbol> getFromSymbols() {
    return fromIndex < 0 ? List.of() : symbols.subList(fromIndex + 1, endIndex);
  }

  /**
   * Returns the text from symbol {@code first} to the symbol before {@code end}, without the
   * comments around it.
   */
  private String textOf(int first, int end) {
    return first >= end ? "" : sql.substring(symbols.get(first).getStart(), symbols.get(end - 1).getEnd());
  }

}
