/*
 * A checked exception with two constructors. The cause-only one takes its message from the cause's
 * toString, as Throwable(Throwable) does, or null when the cause is null.
 */
package xcnf.tools.view.panel.cmd;

/**
 * The upgrade of a view failed.
 */
public class UpgradeException extends Exception {

  private static final long serialVersionUID = 1L;

  public UpgradeException(String message, Throwable cause) {
    super(message, cause);
  }

  public UpgradeException(Throwable cause) {
    super(cause);
  }

}
