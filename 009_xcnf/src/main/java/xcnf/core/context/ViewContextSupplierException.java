package xcnf.core.context;

/**
 * A user could not be logged in: the sign-in service or the database refused or failed.
 */
public class ViewContextSupplierException extends Exception {

	private static final long serialVersionUID = 1L;

	public ViewContextSupplierException(String message, Throwable cause) {
		super(message, cause);
	}

}
