package xcnf.basicPackage;

/**
 * A failure the user caused and can mend, e.g. a refused validation; its message is for the user.
 */
public class UserErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	public UserErrorException(String message) {
		super(message);
	}

}
