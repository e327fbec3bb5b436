/*
 * Evaluates DIP expressions with params that know no names. Each result is compared as the type
 * name from TYPES plus the value, or, for bad input, as the DipException message.
 */
package xcnf.core.dip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * The rules of the DIP expression language, shown as the dip test writes results ("type: value").
 */
class DipParserTest {

  /**
   * Indexed by value.getType(), so the order must follow the type codes; e.g. code 3 prints as
   * Integer.
   */
  private static final String[] TYPES = { "null", "Date", "Boolean", "Integer", "Long", "Double", "String" };

  /** Knows no names. */
  private static final IParams NO_NAMES = new IParams() {
    @Override
    public boolean hasParam(String name) {
      return false;
    }

    @Override
    public Object getParam(String name) {
      return null;
    }

    @Override
    public Object getCurrentValue() {
      return null;
    }
  };

  private static String eval(String expr) throws DipException {
    // The same params object serves for parsing and for evaluating, so any name in an expression
    // is unknown.
    final IDipValue value = DipParser.parseExpr(expr, NO_NAMES).evaluate(NO_NAMES);
    return TYPES[value.getType()] + ": " + value.getValue();
  }

  private static String error(String expr) {
    return assertThrows(DipException.class, () -> eval(expr)).getMessage();
  }

  @Test
  void operatorsBindByPrecedenceAndGroupLeft() throws DipException {
    assertEquals("Integer: 7", eval("1 + 2 * 3"));
    assertEquals("Integer: 9", eval("(1 + 2) * 3"));
    assertEquals("Integer: 3", eval("10 - 4 - 3"));
    assertEquals("Integer: 6", eval("-2 * -3"));
    assertEquals("Boolean: true", eval("2 < 1 == false"));
    // Trace: 1+2=3 is true and !(2>=1) is false, so && gives false; 4%3 is 1, so 1<>0 is true, and
    // || gives true. This shows that && binds tighter than ||.
    assertEquals("Boolean: true", eval("1 + 2 = 3 && !(2 >= 1) || 4 % 3 <> 0"));
  }

  @Test
  void valuesWidenJoinAndCompareByType() throws DipException {
    assertEquals("Integer: 3", eval("7 / 2"));
    assertEquals("Double: 3.5", eval("7 / 2.0"));
    // Integer overflow widens the result to Long instead of wrapping.
    assertEquals("Long: 2147483648", eval("2147483647 + 1"));
    assertEquals("Long: 3000000000", eval("3000000000"));
    assertEquals("Double: 1000.0", eval("1e3"));
    // Evaluation runs left to right: 'a'+1 gives 'a1', then +2 gives 'a12'. A string on the left
    // turns each later + into a join.
    assertEquals("String: a12", eval("'a' + 1 + 2"));
    assertEquals("Boolean: true", eval("\"x\" == 'x' && 3 == 3.0 && 'b' > 'a'"));
    assertEquals("Boolean: false", eval("'3' == 3"));
    assertEquals("null: null", eval("1 + NULL"));
    assertEquals("null: null", eval("1 < null"));
    assertEquals("Boolean: true", eval("null == null && 1 != null"));
    // The right side of && is not evaluated once the left is false; otherwise 1/0 would throw.
    assertEquals("Boolean: false", eval("false && 1 / 0 == 1"));
  }

  @Test
  void badExpressionsFailWithTheirReason() {
    assertEquals("unexpected end of expression", error("1 +"));
    assertEquals("unexpected end of expression", error("(1"));
    // Positions count from 0: in "1 2" the token 2 starts at index 2.
    assertEquals("unexpected 2 at 2", error("1 2"));
    assertEquals("unknown name X at 4", error("1 + X"));
    assertEquals("division by zero", error("1 / 0"));
    assertEquals("operator - is not defined for String and Integer", error("'a' - 1"));
    assertEquals("operator && needs Boolean, not Integer", error("1 && true"));
    assertEquals("operator < is not defined for String and Integer", error("'a' < 1"));
    assertEquals("unclosed ' at 0", error("'open"));
  }

}
