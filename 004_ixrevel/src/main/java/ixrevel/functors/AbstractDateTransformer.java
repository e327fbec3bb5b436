package ixrevel.functors;

import java.text.DateFormat;
import java.util.Objects;

/**
 * Base of the date transformers: holds the DateFormat each thread parses with.
 */
public abstract class AbstractDateTransformer {
	private final ThreadLocal<DateFormat> dateFormatter;

	/**
	 * Each thread gets its own clone of the default DateFormat.
	 */
	protected AbstractDateTransformer() {
		this(ThreadLocal.withInitial(() -> (DateFormat) DateFormat.getInstance().clone()));
	}

	protected AbstractDateTransformer(final ThreadLocal<DateFormat> dateFormatter) {
		this.dateFormatter = Objects.requireNonNull(dateFormatter);
	}

	/**
	 * @return the calling thread's DateFormat
	 */
	protected DateFormat getDateFormat() {
		return dateFormatter.get();
	}
}
