package ixrevel.functors;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.collections4.Transformer;

/**
 * {@code DateTransformer} converts input objects to an equivalent {@code Date}
 * instance per the {@link DateFormat} configuration.
 */
public class DateTransformer extends AbstractDateTransformer
		implements Transformer<Object, Date> {
	private static final DateTransformer       DEFAULT_INSTANCE         = new DateTransformer();

	protected DateTransformer() {
		// Intentionally left blank
	}

	/**
	 * @param dateFormatter
	 *            Arbitrary DateFormat instance to be used to convert inputs to
	 *            a {@code Date}. IMPORTANT: {@link DateFormat} is inherently
	 *            not thread-safe! That's why we strongly recommend the
	 *            {@link ThreadLocal} style approach.
	 */
	public DateTransformer(final ThreadLocal<DateFormat> dateFormatter) {
		super(dateFormatter);
	}

	/**
	 * Obtain statically cached DEFAULT_INSTANCE
	 */
	public static DateTransformer instance() {
		return DEFAULT_INSTANCE;
	}

	@Override
	public Date transform(final Object input) {
		if (input instanceof Date) {
			// The same Date instance is returned, not a copy, so caller and result share it.
			return (Date) input;
		}

		// If not yet a date, parse the input object; conversion
		// exceptions will result in a 'null' output object.
		final String trimmedInput = AbstractNumberTransformer.trimmedStringValueOf(input);
		if (trimmedInput.isEmpty()) {
			return null;
		}

		// Unlike the number transformers, a parse failure gives null, not a FunctorException.
		// parse(String) may stop before the end, so trailing text after a valid date is not
		// rejected.
		try {
			return getDateFormat().parse(trimmedInput);
		} catch (final ParseException tolerate) {
			return null;
		}
	}
}
