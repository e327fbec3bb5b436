package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;

/**
 * {@code FloatTransformer} transforms input objects to an equivalent
 * {@code Float}.
 *
 * Any input object that is a {@code Float} instance is returned as-is. If the
 * input object is any other object derived from {@code Number}, then
 * {@code floatValue()} will be called and a new {@code Float} object returned.
 * Finally, for any input object that isn't a {@code Number} instance,
 * {@code Float.valueOf()} will be invoked with a String representation of the
 * input object. These behaviors ensure compliance with the following
 * requirements:
 * <ul>
 * <li>To ensure precision, small {@link Transformer}s should be used where
 * possible</li>
 * <li>{@link org.apache.commons.collections4.Transformer#transform(Object)}
 * should return {@code null} for a {@code null} argument</li>
 * </ul>
 *
 * Note: {@code Float.valueOf()} will automatically handle the scientific
 * notation of any {@code String} passed, cutting down on the need for custom
 * {@link java.text.NumberFormat}s. This is overridable by specifying a custom
 * {@code NumberFormat} instance, itself.
 */
public final class FloatTransformer extends AbstractNumberTransformer
		implements Transformer<Object, Float> {
	private static final FloatTransformer DEFAULT_INSTANCE = new FloatTransformer();

	private FloatTransformer() {
		super();
	}

	// Locale-specific
	/**
	 * @param numberFormatter
	 *            Arbitrary NumberFormat instance (specified through a
	 *            ThreadLocal since NumberFormat is not thread-safe).
	 */
	public FloatTransformer(final ThreadLocal<NumberFormat> numberFormatter) {
		super(numberFormatter);
	}

	/**
	 * Obtain statically cached DEFAULT_INSTANCE
	 */
	public static FloatTransformer instance() {
		return DEFAULT_INSTANCE;
	}

	@Override
	public Float transform(final Object input) {
		// Return an already wrapped Float as-is.
		if (input instanceof Float) {
			return (Float) input;
		}

		if (input instanceof Number) {
			//No parsing needed, so also no danger of throwing an exception.
			return Float.valueOf(((Number) input).floatValue());
		}

		final String trimmedInput = trimmedStringValueOf(input);
		// An empty string from trimmedStringValueOf yields null instead of an exception.
		if (trimmedInput.isEmpty()) {
			return null;
		}

		try {
			// The whole text must be consumed. A partial or failed parse throws into the fall-back
			// below: "2.5f" stops at index 3 of 4, and Float.valueOf then accepts it as 2.5.
			final ParsePosition tracker = new ParsePosition(0);
			final Number number = getNumberFormat().parse(trimmedInput, tracker);
			if ((tracker.getErrorIndex() != -1) || (tracker.getIndex() < trimmedInput.length())) {
				throw new NumberFormatException(
						"Failed to transform input object:\"" + input + "\"");
			}
			// Any Number from the format, Long or Double, is narrowed to float. Unlike the
			// integral transformers, fractional digits are not checked.
			return Float.valueOf(number.floatValue());
		} catch (final NumberFormatException nfe) {
			// as alternative fall-back, try to parse the string via the default
			// valueOf
			try {
				// If this also fails, the first attempt's exception is kept as the cause of the
				// thrown FunctorException.
				return Float.valueOf(trimmedInput);
			} catch (final NumberFormatException failure) {
				throw new FunctorException(failure.initCause(nfe));
			}
		}
	}
}
