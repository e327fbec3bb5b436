package xcnf.core.util;

import org.slf4j.Logger;

/**
 * Logging of failures that a caller handles itself and so does not pass on.
 */
public final class Loggers {

	private Loggers() {
	}

	/** Logs a failure that is passed on or reported in another form (e.g. translated). */
	public static void logMaskedThrowable(Logger logger, Throwable failure) {
		logger.debug("masked: {}", failure.toString(), failure);
	}

	/** Logs a failure that the caller has dealt with (e.g. shown in a result). */
	public static void logHandledThrowable(Logger logger, Throwable failure) {
		logger.debug("handled: {}", failure.toString(), failure);
	}

	/** Logs a failure that is deliberately ignored. */
	public static void logIgnoredThrowable(Logger logger, Throwable failure) {
		logger.debug("ignored: {}", failure.toString(), failure);
	}

}
