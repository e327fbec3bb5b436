package xcnf.core.error;

/**
 * Takes the errors a library cannot solve itself; supplied by the application.
 */
public interface ErrorHandler {

	/** Reports a message (text or exception) without a cause. */
	void handle(Object message);

	/** Reports a message (text or exception) and its cause. */
	void handle(Object message, Throwable cause);

}
