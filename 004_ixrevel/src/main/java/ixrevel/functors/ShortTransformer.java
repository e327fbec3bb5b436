package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;

/**
 * {@code ShortTransformer} transforms input objects to an equivalent
 * {@code Short}. Any input object that is an {@code Short} instance is returned
 * as-is. If the input object is any other object derived from {@code Number},
 * then {@code shortValue()} will be called and a new {@code Short} object
 * returned. Finally, for any input object that isn't a {@code Number} instance,
 * {@code Short.valueOf()} will be invoked with a String representation of the
 * input object. These behaviors ensure compliance with the following
 * requirements:
 * <ul>
 * <li>To ensure precision, small {@link Transformer}s should be used where
 * possible</li>
 * <li>{@link Transformer#transform(Object)} should return {@code null} for a
 * {@code null} argument</li>
 * </ul>
 * <p>
 * Note: custom defined {@link java.text.NumberFormat}s can be used, if desired.
 */
public final class ShortTransformer extends AbstractNumberTransformer
		implements Transformer<Object, Short> {
	/**
	 * Unlike the other transformers, this shared instance is also reachable as a public field,
	 * besides instance().
	 */
	public static final ShortTransformer DEFAULT_INSTANCE = new ShortTransformer();

	private ShortTransformer() {
		super();
	}

	// Locale-specific
	/**
	 * @param numberFormatter
	 *            Arbitrary NumberFormat instance (specified through a
	 *            ThreadLocal since NumberFormat is not thread-safe).
	 */
	public ShortTransformer(final ThreadLocal<NumberFormat> numberFormatter) {
		super(numberFormatter);
	}

	/**
	 * Obtain statically cached DEFAULT_INSTANCE
	 */
	public static ShortTransformer instance() {
		return DEFAULT_INSTANCE;
	}

	@Override
	public Short transform(final Object input) {
		// Return an already wrapped Short as-is.
		if (input instanceof Short) {
			return (Short) input;
		}

		if (input instanceof Number) {
			//No parsing needed, so also no danger of throwing an exception.
			return Short.valueOf(((Number) input).shortValue());
		}

		final String trimmedInput = trimmedStringValueOf(input);
		// An empty string from trimmedStringValueOf yields null instead of an exception.
		if (trimmedInput.isEmpty()) {
			return null;
		}

		try {
			final ParsePosition tracker = new ParsePosition(0);
			// The whole text must be consumed. For "12abc" the parse stops at index 2 of 5 and
			// fails instead of returning 12.
			final Number number = getNumberFormat().parse(trimmedInput, tracker);
			if ((tracker.getErrorIndex() != -1) || (tracker.getIndex() < trimmedInput.length())) {
				throw new NumberFormatException(
						"Failed to transform input object:\"" + input + "\"");
			}

			//Short-Variable is floating point (eg covering 1.00 == 1)?
			if ((number instanceof Double)
					&& !number.equals(Double.valueOf((double) number.shortValue()))) {
				// "2.5" parses to Double 2.5 and shortValue() gives 2. Since 2.0 differs, it is
				// rejected here and again by Short.valueOf, ending in a FunctorException.
				throw new NumberFormatException(
						"Significant fractional digits encountered:\"" + input + "\"");
			}

			// A whole number beyond the short range, e.g. a Long parsed from the text, would wrap;
			// the valueOf fall-back rejects it as well, so a FunctorException results.
			if (number.longValue() != number.shortValue()) {
				throw new NumberFormatException("Out of range:\"" + input + "\"");
			}

			return Short.valueOf(number.shortValue());
		} catch (final NumberFormatException nfe) {
			// as alternative fall-back, try to parse the string via the default
			// valueOf
			try {
				// Second attempt with the plain Short.valueOf syntax, e.g. "+5" when the format
				// has no plus prefix. On failure the first exception becomes the cause.
				return Short.valueOf(trimmedInput);
			} catch (final NumberFormatException exceptionOnSecondAttempt) {
				throw new FunctorException(exceptionOnSecondAttempt.initCause(nfe));
			}

		}

	}
}
