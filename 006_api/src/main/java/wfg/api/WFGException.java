package wfg.api;

/**
 * This exception is thrown by API operations when a feature is not (yet) available, or a parameter is missing.
 */
public class WFGException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * All four constructors only pass their arguments on to Exception; this class keeps no state
	 * of its own.
	 */
	public WFGException() {
		super();
	}

	public WFGException(String message) {
		super(message);
	}

	public WFGException(String message, Throwable cause) {
		super(message, cause);
	}

	public WFGException(Throwable cause) {
		super(cause);
	}
	
}
