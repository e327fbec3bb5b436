package xcnf.core.view.generator;

import java.io.IOException;

/**
 * A view's model could not be made: no such view, unreadable metadata or a named class that
 * can't be created.
 */
public class ViewGeneratorException extends IOException {

	private static final long serialVersionUID = 1L;

	public ViewGeneratorException(String message, Throwable cause) {
		super(message, cause);
	}

}
