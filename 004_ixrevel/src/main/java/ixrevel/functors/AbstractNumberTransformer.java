package ixrevel.functors;

import java.text.NumberFormat;
import java.util.Objects;

/**
 * Base of the number transformers: holds the NumberFormat each thread parses with.
 */
public abstract class AbstractNumberTransformer {
	private final ThreadLocal<NumberFormat> numberFormatter;

	/**
	 * Each thread gets its own clone of the default-locale NumberFormat.
	 */
	protected AbstractNumberTransformer() {
		this(ThreadLocal.withInitial(() -> (NumberFormat) NumberFormat.getInstance().clone()));
	}

	protected AbstractNumberTransformer(final ThreadLocal<NumberFormat> numberFormatter) {
		this.numberFormatter = Objects.requireNonNull(numberFormatter);
	}

	/**
	 * @return the calling thread's NumberFormat
	 */
	protected NumberFormat getNumberFormat() {
		return numberFormatter.get();
	}

	/**
	 * @return the trimmed text of {@code o}; "" for null
	 */
	static String trimmedStringValueOf(final Object o) {
		return Objects.toString(o, "").trim();
	}
}
