package xcnf.core.dip;

/**
 * The result of evaluating a DIP expression: its type code and its Java value.
 */
public interface IDipValue {

  int NULL = 0;
  int DATE = 1;
  int BOOLEAN = 2;
  int INTEGER = 3;
  int LONG = 4;
  int DOUBLE = 5;
  int STRING = 6;

  /** One of the type codes above. */
  int getType();

  /** The value: null, a java.util.Date, Boolean, Integer, Long, Double or String. */
  Object getValue();

}
