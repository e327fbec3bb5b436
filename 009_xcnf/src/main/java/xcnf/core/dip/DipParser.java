package xcnf.core.dip;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;

/**
 * Reads DIP expressions into {@link IDipNode}s. The language, from loose to tight binding:
 * {@code ||}, {@code &&}, {@code == = != <>}, {@code < <= > >=}, {@code + -}, {@code * / %},
 * the prefix operators {@code - !}, then numbers (Integer, Long when larger, Double with a point
 * or exponent), strings in single or double quotes, {@code true false null}, parentheses, names
 * of the params (e.g. the cells of a row) and {@code ?} for the params' current value. Binary
 * operators group to the left; the rules of the values are those of {@link DipValue}.
 */
public final class DipParser {

  private static final List<Set<String>> LEVELS = List.of(Set.of("||"), Set.of("&&"), Set.of("==", "=", "!=", "<>"),
    Set.of("<", "<=", ">", ">="), Set.of("+", "-"), Set.of("*", "/", "%"));

  private final Stream stream;
  private final IParams params;
  private Symbol symbol;

  private DipParser(Stream stream, IParams params) {
    this.stream = stream;
    this.params = params;
    this.symbol = stream.nextSymbol();
  }

  /**
   * Reads the text as one expression; names must be known to the params.
   */
  public static IDipNode parseExpr(String expr, IParams params) throws DipException {
    final Stream stream = new Stream("dip");
    stream.parse(expr);
    return parseSwitch(stream, params);
  }

  /**
   * Reads one expression from the next symbol of a stream in "dip" mode to its end.
   */
  public static IDipNode parseSwitch(Stream stream, IParams params) throws DipException {
    final DipParser parser = new DipParser(stream, params);
    final IDipNode node = parser.parseLevel(0);
    if (parser.symbol.getType() != Symbol.END) {
      throw parser.unexpected();
    }
    return node;
  }

  private IDipNode parseLevel(int level) throws DipException {
    if (level == LEVELS.size()) {
      return parseUnary();
    }
    IDipNode left = parseLevel(level + 1);
    while (symbol.getType() == Symbol.OPERATOR && LEVELS.get(level).contains(symbol.getText())) {
      final String op = symbol.getText();
      symbol = stream.nextSymbol();
      final IDipNode a = left;
      final IDipNode b = parseLevel(level + 1);
      if (op.equals("||") || op.equals("&&")) {
        final boolean stopAt = op.equals("||");
        left = p -> DipValue.isTrue(a.evaluate(p), op) == stopAt ? DipValue.of(stopAt) : DipValue.of(DipValue.isTrue(b.evaluate(p), op));
      } else {
        left = p -> DipValue.binary(op, a.evaluate(p), b.evaluate(p));
      }
    }
    return left;
  }

  private IDipNode parseUnary() throws DipException {
    if (symbol.getType() == Symbol.OPERATOR && (symbol.getText().equals("-") || symbol.getText().equals("!"))) {
      final boolean minus = symbol.getText().equals("-");
      symbol = stream.nextSymbol();
      final IDipNode a = parseUnary();
      return minus ? p -> DipValue.negate(a.evaluate(p)) : p -> DipValue.of(!DipValue.isTrue(a.evaluate(p), "!"));
    }
    final Symbol primary = symbol;
    symbol = stream.nextSymbol();
    switch (primary.getType()) {
      case Symbol.NUMBER:
        return constant(number(primary.getText()));
      case Symbol.STRING:
        return constant(primary.getText());
      case Symbol.NAME:
        final String name = primary.getText();
        switch (name.toLowerCase(Locale.ROOT)) {
          case "true":
            return constant(Boolean.TRUE);
          case "false":
            return constant(Boolean.FALSE);
          case "null":
            return constant(null);
          default:
            if (!params.hasParam(name)) {
              throw new DipException("unknown name " + name + " at " + primary.getStart());
            }
            return p -> DipValue.of(p.getParam(name));
        }
      case Symbol.PARAMETER:
        if (primary.getText().equals("?")) {
          return p -> DipValue.of(p.getCurrentValue());
        }
        break;
      case Symbol.LEFT_PAREN:
        final IDipNode inner = parseLevel(0);
        if (symbol.getType() != Symbol.RIGHT_PAREN) {
          throw unexpected();
        }
        symbol = stream.nextSymbol();
        return inner;
      default:
        break;
    }
    symbol = primary;
    throw unexpected();
  }

  private static IDipNode constant(Object value) {
    final IDipValue result = DipValue.of(value);
    return p -> result;
  }

  private static Object number(String text) {
    if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
      try {
        final long value = Long.parseLong(text);
        if (value == (int) value) {
          return (int) value;
        }
        return value;
      } catch (NumberFormatException e) {
        // too large for a Long: read as Double
      }
    }
    return Double.valueOf(text);
  }

  private DipException unexpected() {
    return new DipException(symbol.getType() == Symbol.END ? "unexpected end of expression"
      : "unexpected " + symbol.getText() + " at " + symbol.getStart());
  }

}
