package xcnf.core.dip;

/**
 * Signals an error while reading or evaluating a DIP expression.
 */
public class DipException extends Exception {

  private static final long serialVersionUID = 1L;

  public DipException(String message) {
    super(message);
  }

}
