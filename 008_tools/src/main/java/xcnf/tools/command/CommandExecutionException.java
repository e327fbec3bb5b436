/*
 * Checked exception that carries the underlying cause when a Command's execute fails.
 */
package xcnf.tools.command;

/**
 * A {@link Command} failed.
 */
public class CommandExecutionException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommandExecutionException(Throwable cause) {
		super(cause);
	}

}
