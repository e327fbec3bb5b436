package xcnf.core;

/**
 * Reports exceptions no one caught through {@link Global#err(String, Throwable)}.
 */
public class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		Global.err("Uncaught exception in thread " + thread.getName(), throwable);
	}

}
