package wfg.api;

/**
 * Diese Exception wird geworfen, wenn das konnektierte WFG-System nicht verfuegbar ist.<br>
 * The WFGNotFoundException is thrown when no WFG system is available.
 */
public class WFGNotFoundException extends WFGException {
	private static final long serialVersionUID = 1L;

	/**
	 * Both constructors use this fixed text, so callers cannot set the message; only the cause can
	 * differ.
	 */
	private static final String MESSAGE = "WFG System not found. Please ensure that WFG System is started.";

	public WFGNotFoundException() {
		super(MESSAGE);
	}

	public WFGNotFoundException(Throwable cause) {
		super(MESSAGE, cause);
	}
	
}
