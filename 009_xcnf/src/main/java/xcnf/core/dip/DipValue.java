/*
 * Wraps Java values as type-coded DIP values and holds the operator rules that the expression
 * nodes built by DipParser call on each evaluation. Values come in through of(), which sorts a
 * Java value into one of the seven IDipValue type codes. The numeric codes rise from Integer to
 * Long to Double, so the wider operand's type is simply the larger code. Every operation returns a
 * new value or the shared NULL_VALUE, and reports type errors, integer overflow and integer
 * division by zero as DipException.
 */
package xcnf.core.dip;

import java.util.Date;

/**
 * A value of a DIP expression, and the rules of the operators on values: numbers widen from
 * Integer to Long to Double (an Integer result that overflows becomes a Long), + with a String
 * joins texts, null makes arithmetic, negation and ordering null, == and != compare null too,
 * and the logical operators take Booleans only.
 */
final class DipValue implements IDipValue {

  /**
   * Indexed by type code, so the order must match the constants of IDipValue (NULL 0 up to STRING
   * 6).
   */
  private static final String[] TYPE_NAMES = { "null", "Date", "Boolean", "Integer", "Long", "Double", "String" };

  static final IDipValue NULL_VALUE = new DipValue(NULL, null);

  private final int type;
  private final Object value;

  private DipValue(int type, Object value) {
    this.type = type;
    this.value = value;
  }

  /**
   * Wraps a Java value: Short and Byte count as Integer, other numbers as Double, anything not
   * listed in {@link IDipValue#getValue()} as its text.
   */
  static IDipValue of(Object value) {
    // All nulls share one instance, so callers may test with getType() == NULL but not by identity
    // with their own wrappers.
    if (value == null) {
      return NULL_VALUE;
    } else if (value instanceof Date) {
      return new DipValue(DATE, value);
    } else if (value instanceof Boolean) {
      return new DipValue(BOOLEAN, value);
    } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
      return new DipValue(INTEGER, ((Number) value).intValue());
    } else if (value instanceof Long) {
      return new DipValue(LONG, value);
    } else if (value instanceof Number) {
      return new DipValue(DOUBLE, ((Number) value).doubleValue());
    }
    return new DipValue(STRING, value.toString());
  }

  @Override
  public int getType() {
    return type;
  }

  @Override
  public Object getValue() {
    return value;
  }

  /**
   * Used by the logical operators and !, which throw for anything but a Boolean, null included.
   */
  static boolean isTrue(IDipValue value, String op) throws DipException {
    if (value.getType() != BOOLEAN) {
      throw new DipException("operator " + op + " needs Boolean, not " + TYPE_NAMES[value.getType()]);
    }
    return (Boolean) value.getValue();
  }

  static IDipValue negate(IDipValue a) throws DipException {
    switch (a.getType()) {
      case NULL:
        return a;
      case INTEGER:
      case LONG:
        try {
          // Works in long so that negating Integer.MIN_VALUE gives the Long 2147483648 instead of
          // overflowing; negating Long.MIN_VALUE throws.
          return integral(Math.negateExact(number(a).longValue()), a.getType());
        } catch (ArithmeticException e) {
          throw new DipException("overflow in operator -");
        }
      case DOUBLE:
        return of(-(Double) a.getValue());
      default:
        throw new DipException("operator - needs a number, not " + TYPE_NAMES[a.getType()]);
    }
  }

  static IDipValue binary(String op, IDipValue a, IDipValue b) throws DipException {
    switch (op) {
      case "==":
      case "=":
        return of(isEqual(a, b));
      case "!=":
      case "<>":
        return of(!isEqual(a, b));
      case "<":
      case "<=":
      case ">":
      case ">=":
        // Ordering with a null operand gives null instead of true or false.
        if (a.getType() == NULL || b.getType() == NULL) {
          return NULL_VALUE;
        }
        final int order = order(op, a, b);
        // The sign of order() picks the result; for example 3 < 4.5 compares as doubles, gets a
        // negative order and yields true.
        return of(op.equals("<") ? order < 0 : op.equals("<=") ? order <= 0 : op.equals(">") ? order > 0 : order >= 0);
      default:
        return arithmetic(op, a, b);
    }
  }

  private static boolean isEqual(IDipValue a, IDipValue b) throws DipException {
    if (a.getType() == NULL || b.getType() == NULL) {
      // Null equals only null, so null == null is true and null == 0 is false.
      return a.getType() == b.getType();
    }
    // Numbers of different types count as equal by value (1 == 1.0 is true); other mixed types are
    // unequal without reaching order().
    return (a.getType() == b.getType() || isNumber(a) && isNumber(b)) && order("==", a, b) == 0;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static int order(String op, IDipValue a, IDipValue b) throws DipException {
    if (isNumber(a) && isNumber(b)) {
      return a.getType() == DOUBLE || b.getType() == DOUBLE ? Double.compare(number(a).doubleValue(), number(b).doubleValue())
        : Long.compare(number(a).longValue(), number(b).longValue());
    } else if (a.getType() == b.getType()) {
      // The shared non-numeric types (Date, Boolean, String) are all Comparable, so this cast
      // holds for them.
      return ((Comparable) a.getValue()).compareTo(b.getValue());
    }
    throw undefined(op, a, b);
  }

  private static IDipValue arithmetic(String op, IDipValue a, IDipValue b) throws DipException {
    if (a.getType() == NULL || b.getType() == NULL) {
      return NULL_VALUE;
    } else if (op.equals("+") && (a.getType() == STRING || b.getType() == STRING)) {
      // Joins the values' texts in operand order, so "a" + 1 gives "a1" and 1 + "a" gives "1a".
      return of(String.valueOf(a.getValue()) + b.getValue());
    } else if (!isNumber(a) || !isNumber(b)) {
      throw undefined(op, a, b);
    }
    // Picks the wider operand type from the type codes, e.g. Integer (3) with Long (4) computes in
    // Long.
    final int type = Math.max(a.getType(), b.getType());
    if (type == DOUBLE) {
      final double x = number(a).doubleValue();
      final double y = number(b).doubleValue();
      // Double division by zero follows Java floating point and gives Infinity or NaN without an
      // exception.
      return of(op.equals("+") ? x + y : op.equals("-") ? x - y : op.equals("*") ? x * y : op.equals("/") ? x / y : x % y);
    }
    final long x = number(a).longValue();
    final long y = number(b).longValue();
    if (y == 0 && (op.equals("/") || op.equals("%"))) {
      throw new DipException("division by zero");
    }
    try {
      // Computes in long with exact checks; integral() then narrows back, e.g. Integer 2147483647
      // + 1 becomes the Long 2147483648, while 7 / 2 stays the Integer 3.
      return integral(op.equals("+") ? Math.addExact(x, y) : op.equals("-") ? Math.subtractExact(x, y)
        : op.equals("*") ? Math.multiplyExact(x, y) : op.equals("/") ? x / y : x % y, type);
    } catch (ArithmeticException e) {
      throw new DipException("overflow in operator " + op);
    }
  }

  private static IDipValue integral(long value, int type) {
    // Results stay Long once either operand was a Long, even when they would fit an Integer.
    return type == INTEGER && value == (int) value ? of((int) value) : of(value);
  }

  private static boolean isNumber(IDipValue value) {
    return value.getType() == INTEGER || value.getType() == LONG || value.getType() == DOUBLE;
  }

  private static Number number(IDipValue value) {
    return (Number) value.getValue();
  }

  private static DipException undefined(String op, IDipValue a, IDipValue b) {
    return new DipException("operator " + op + " is not defined for " + TYPE_NAMES[a.getType()] + " and " + TYPE_NAMES[b.getType()]);
  }

}
