package perla;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;

/**
 * Logs errors and reports them to the user.
 */
public final class PERLAErrorHandler {

	private static final Logger LOGGER = LoggerFactory.getLogger(PERLAErrorHandler.class);

	private PERLAErrorHandler() {
		// This constructor is private to enforce that this class can ONLY be used statically.
	}

	public static void handle(ViewContext viewContext, Object message, Throwable throwable) {
		
		final String messageText = Objects.toString(message);
		LOGGER.error(messageText, throwable);
		Global.err(viewContext, messageText, throwable);
		
	}
}
