package xcnf.core;

/**
 * Reports exceptions no one caught through {@link Global#err(String, Throwable)}, headed by the first
 * exception of the chain that has a message (a rethrowing wrapper has none).
 */
public class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Throwable cause = throwable;
		while (cause.getMessage() == null && cause.getCause() != null) {
			cause = cause.getCause();
		}
		Global.err("Uncaught exception in thread " + thread.getName() + ": " + cause, throwable);
	}

}
