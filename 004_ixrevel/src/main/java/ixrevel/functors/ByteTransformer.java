package ixrevel.functors;

import java.text.NumberFormat;
import java.text.ParsePosition;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;

/**
 * {@code ByteTransformer} transforms input objects to an equivalent
 * {@code Byte}.
 *
 * Any input object that is a {@code Byte} instance is returned as-is. If the
 * input object is any other object derived from {@code Number}, then
 * {@code byteValue()} will be called and a new {@code Byte} object returned.
 * Finally, for any input object that isn't a {@code Number} instance,
 * {@code Byte.valueOf()} will be invoked with a String representation of the
 * input object (where empty Strings will be transformed to {@code null}). This
 * behavior ensures compliance with the following requirements:
 * <ul>
 * <li>To ensure precision and accuracy, small
 * {@link org.apache.commons.collections4.Transformer}s should be used where
 * possible</li>
 * <li>{@link Transformer#transform(Object)} should return null for a null
 * argument</li>
 * </ul>
 * Note: custom defined {@link java.text.NumberFormat}s can be used, if desired.
 */
public final class ByteTransformer extends AbstractNumberTransformer
		implements Transformer<Object, Byte> {
	private static final ByteTransformer DEFAULT_INSTANCE = new ByteTransformer();

	/**
	 * Only used for DEFAULT_INSTANCE, which therefore relies on the base class's default
	 * NumberFormat.
	 */
	private ByteTransformer() {
		super();
	}

	/**
	 * @param numberFormatter
	 *            Arbitrary NumberFormat instance (specified through a
	 *            ThreadLocal since NumberFormat is not thread-safe).
	 */
	public ByteTransformer(final ThreadLocal<NumberFormat> numberFormatter) {
		super(numberFormatter);
	}

	/**
	 * Obtain statically cached DEFAULT_INSTANCE
	 */
	public static ByteTransformer instance() {
		return DEFAULT_INSTANCE;
	}

	@Override
	public Byte transform(final Object input) {
		// Return an already wrapped Byte as-is.
		if (input instanceof Byte) {
			return (Byte) input;
		}

		if (input instanceof Number) {
			//No parsing needed, so also no danger of throwing an exception.
			return Byte.valueOf(((Number) input).byteValue());
		}

		final String trimmedInput = trimmedStringValueOf(input);
		// An empty string from trimmedStringValueOf yields null rather than an exception.
		if (trimmedInput.isEmpty()) {
			return null;
		}

		try {
			return transform(trimmedInput, input);
		} catch (final NumberFormatException nfe) {
			// as alternative fall-back, try to parse the string via the default
			// valueOf
			return transformOnException(trimmedInput, nfe);
		}
	}

	/**
	 * Parses with the configured NumberFormat and requires the whole text to be consumed. Every
	 * failure is signalled as NumberFormatException so that the caller falls back to Byte.valueOf.
	 */
	private Byte transform(final String trimmedInput, final Object input) {
		final ParsePosition tracker = new ParsePosition(0);
		final Number number = getNumberFormat().parse(trimmedInput, tracker);
		// A partial parse counts as failure. For "12abc" the parse stops at index 2 of 5, so 12 is
		// not returned.
		if ((tracker.getErrorIndex() != -1) || (tracker.getIndex() < trimmedInput.length())) {
			throw new NumberFormatException("Failed to transform input object:\"" + input + "\"");
		}

		//Byte-Variable is floating point (eg covering 1.00 == 1)?
		if ((number instanceof Double)
				&& !number.equals(Double.valueOf((double) number.byteValue()))) {
			// "1.5" parses to Double 1.5 and byteValue() gives 1. Since 1.0 differs, it is
			// rejected here, Byte.valueOf rejects it too, and a FunctorException results.
			throw new NumberFormatException(
					"Significant fractional digits encountered:\"" + input + "\"");
		}

		// A whole number beyond the byte range, e.g. a Long parsed from the text, would wrap;
		// the valueOf fall-back rejects it as well, so a FunctorException results.
		if (number.longValue() != number.byteValue()) {
			throw new NumberFormatException("Out of range:\"" + input + "\"");
		}

		return Byte.valueOf(number.byteValue());
	}

	/**
	 * Second attempt with the plain Byte.valueOf syntax, e.g. "+5" when the format has no plus
	 * prefix. If this also fails, the first attempt's exception becomes the cause.
	 */
	private static Byte transformOnException(final String trimmedInput,
			NumberFormatException nfe) {
		try {
			return Byte.valueOf(trimmedInput);
		} catch (final NumberFormatException failure) {
			throw new FunctorException(failure.initCause(nfe));
		}
	}
}
