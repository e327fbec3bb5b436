package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;

/**
 * {@code IntegerTransformer} transforms input objects to an equivalent
 * {@code Integer}. Any input object that is an {@code Integer} instance is
 * returned as-is. If the input object is any other object derived from
 * {@code Number}, then {@code intValue()} will be called and a new
 * {@code Integer} object returned. Finally, for any input object that isn't a
 * {@code Number} instance, {@code Integer.valueOf()} will be invoked with a
 * String representation of the input object. These behaviors ensure compliance
 * with the following requirements:
 * <ul>
 * <li>To ensure precision, small {@link Transformer}s should be used where
 * possible</li>
 * <li>{@link Transformer#transform(Object)} should return {@code null} for a
 * {@code null} argument</li>
 * </ul>
 * Note: custom defined {@link java.text.NumberFormat}s can be used, if desired.
 */
public final class IntegerTransformer extends AbstractNumberTransformer
		implements Transformer<Object, Integer> {
	private static final IntegerTransformer DEFAULT_INSTANCE = new IntegerTransformer();

	private IntegerTransformer() {
		super();
	}

	// Locale-specific
	/**
	 * @param numberFormatter
	 *            Arbitrary NumberFormat instance (specified through a
	 *            ThreadLocal since NumberFormat is not thread-safe).
	 */
	public IntegerTransformer(final ThreadLocal<NumberFormat> numberFormatter) {
		super(numberFormatter);
	}

	/**
	 * Obtain statically cached DEFAULT_INSTANCE
	 */
	public static IntegerTransformer instance() {
		return DEFAULT_INSTANCE;
	}

	@Override
	public Integer transform(final Object input) {
		// Return an already wrapped Integer as-is.
		if (input instanceof Integer) {
			return (Integer) input;
		}

		if (input instanceof Number) {
			//No parsing needed, so also no danger of throwing an exception.
			return Integer.valueOf(((Number) input).intValue());
		}

		final String trimmedInput = trimmedStringValueOf(input);
		// An empty string from trimmedStringValueOf yields null instead of an exception.
		if (trimmedInput.isEmpty()) {
			return null;
		}

		try {
			// The whole text must be consumed. For "12abc" the parse stops at index 2 of 5 and
			// fails instead of returning 12.
			final ParsePosition tracker = new ParsePosition(0);
			final Number number = getNumberFormat().parse(trimmedInput, tracker);
			if ((tracker.getErrorIndex() != -1) || (tracker.getIndex() < trimmedInput.length())) {
				throw new NumberFormatException(
						"Failed to transform input object:\"" + input + "\"");
			}

			//Integer-Variable is floating point (eg covering 1.00 == 1)?
			if ((number instanceof Double)
					&& !number.equals(Double.valueOf((double) number.intValue()))) {
				// "1.5" parses to Double 1.5 and intValue() gives 1. Since 1.0 differs, it is
				// rejected here and again by Integer.valueOf, ending in a FunctorException.
				throw new NumberFormatException(
						"Significant fractional digits encountered:\"" + input + "\"");
			}

			// A whole number beyond the int range, e.g. a Long parsed from the text, would wrap;
			// the valueOf fall-back rejects it as well, so a FunctorException results.
			if (number.longValue() != number.intValue()) {
				throw new NumberFormatException("Out of range:\"" + input + "\"");
			}

			return Integer.valueOf(number.intValue());
		} catch (final NumberFormatException nfe) {
			// as alternative fall-back, try to parse the string via the default
			// valueOf
			try {
				// Second attempt with the plain Integer.valueOf syntax, e.g. "+5" when the format
				// has no plus prefix. On failure the first exception becomes the cause.
				return Integer.valueOf(trimmedInput);
			} catch (final NumberFormatException failure) {
				throw new FunctorException(failure.initCause(nfe));
			}
		}
	}
}
