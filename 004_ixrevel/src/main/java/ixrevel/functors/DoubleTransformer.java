package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;

/**
 * {@code DoubleTransformer} transforms input objects to an equivalent
 * {@code Double}.
 * <p>
 * Any input object that is a {@code Double} instance is returned as-is. If the
 * input object is any other object derived from {@code Number}, then
 * {@code doubleValue()} will be called and a new {@code Double} object
 * returned. Finally, for any input object that isn't a {@code Number} instance,
 * {@code Double.valueOf()} will be invoked with a String representation of the
 * input object. These behaviors ensure compliance with the following
 * requirements:
 * <ul>
 * <li>To ensure precision, small {@link Transformer}s should be used where
 * possible</li>
 * <li>{@link Transformer#transform(Object)} should return {@code null} for a
 * {@code null} argument</li>
 * </ul>
 * <p>
 * Note: {@code Double.valueOf()} will automatically handle the scientific
 * notation of any {@code String} passed, cutting down on the need for custom
 * {@link java.text.NumberFormat}s. This is overridable by specifying a custom
 * {@code NumberFormat} instance, itself, however.
 * </p>
 */
public final class DoubleTransformer extends AbstractNumberTransformer
		implements Transformer<Object, Double> {
	private static final DoubleTransformer DEFAULT_INSTANCE = new DoubleTransformer();

	private DoubleTransformer() {
		super();
	}

	// Locale-specific
	/**
	 * @param numberFormatter
	 *            Arbitrary NumberFormat instance (specified through a
	 *            ThreadLocal since NumberFormat is not thread-safe).
	 */
	public DoubleTransformer(final ThreadLocal<NumberFormat> numberFormatter) {
		super(numberFormatter);
	}

	/**
	 * Obtain statically cached DEFAULT_INSTANCE
	 */
	public static DoubleTransformer instance() {
		return DEFAULT_INSTANCE;
	}

	@Override
	public Double transform(final Object input) {
		// Return an already wrapped Double as-is.
		if (input instanceof Double) {
			return (Double) input;
		}

		if (input instanceof Number) {
			//No parsing needed, so also no danger of throwing an exception.
			return Double.valueOf(((Number) input).doubleValue());
		}

		final String trimmedInput = trimmedStringValueOf(input);
		// An empty string from trimmedStringValueOf yields null instead of an exception.
		if (trimmedInput.isEmpty()) {
			return null;
		}

		try {
			// The whole text must be consumed. A partial or failed parse throws into the fall-back
			// below: "2.5d" stops at index 3 of 4, and Double.valueOf then accepts it as 2.5.
			final ParsePosition tracker = new ParsePosition(0);
			final Number number = getNumberFormat().parse(trimmedInput, tracker);
			if ((tracker.getErrorIndex() != -1) || (tracker.getIndex() < trimmedInput.length())) {
				throw new NumberFormatException(
						"Failed to transform input object:\"" + input + "\"");
			}
			// NumberFormat may return a Long for integral text, which is widened here. A Double
			// result is returned directly.
			if (number instanceof Double) {
				return (Double) number;
			} else {
				return Double.valueOf(number.doubleValue());
			}

		} catch (final NumberFormatException nfe) {
			// as alternative fall-back, try to parse the string via the default
			// valueOf
			try {
				// If this also fails, the first attempt's exception is kept as the cause of the
				// thrown FunctorException.
				return Double.valueOf(trimmedInput);
			} catch (final NumberFormatException failure) {
				throw new FunctorException(failure.initCause(nfe));
			}

		}
	}
}
