package xcnf.tools.sql.parser;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * Parses view queries with the generated {@link PlSqlParser}.
 */
public final class PlSqlParsers {

  /**
   * Turns the first lexer or parser error into an IllegalArgumentException.
   */
  private static final BaseErrorListener FAIL_ON_ERROR = new BaseErrorListener() {
    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine, String msg, RecognitionException e) {
      throw new IllegalArgumentException("SQL syntax error at line " + line + ":" + charPositionInLine + ": " + msg, e);
    }
  };

  private PlSqlParsers() {
  }

  /**
   * Parses a whole select query (an optional trailing ';' aside).
   *
   * @throws IllegalArgumentException
   *           if the text is no select query of the grammar
   */
  public static PlSqlParser.Sql_select_queryContext parseSelectQuery(String sql) {
    final PlSqlLexer lexer = new PlSqlLexer(CharStreams.fromString(sql));
    lexer.removeErrorListeners();
    lexer.addErrorListener(FAIL_ON_ERROR);
    final PlSqlParser parser = new PlSqlParser(new CommonTokenStream(lexer));
    parser.removeErrorListeners();
    parser.addErrorListener(FAIL_ON_ERROR);
    return parser.sql_select_query();
  }

}
