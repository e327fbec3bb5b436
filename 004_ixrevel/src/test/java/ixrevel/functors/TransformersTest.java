/*
 * Checks the number, date and Groovy script transformers. Number and date transformers parse text
 * with per-thread formats and return null for blank input. Number transformers reject partial
 * parses and values outside the target type's range with FunctorException, while the date
 * transformer returns null for text it can't parse.
 */
package ixrevel.functors;

import static org.junit.jupiter.api.Assertions.*;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.commons.collections4.FunctorException;
import org.codehaus.groovy.control.CompilationFailedException;
import org.junit.jupiter.api.Test;

class TransformersTest {

	@Test
	void numbers() {
		// German grouping "." and decimal "," give 1234.5.
		assertEquals(1234.5, new DoubleTransformer(ThreadLocal.withInitial(() -> NumberFormat.getInstance(Locale.GERMANY))).transform("1.234,5"));
		final IntegerTransformer integers = new IntegerTransformer(ThreadLocal.withInitial(() -> NumberFormat.getInstance(Locale.US)));
		// Surrounding spaces and a plus sign are accepted.
		assertEquals(5, integers.transform(" +5 "));
		// A Double input is cut down to 7, not rounded to 8.
		assertEquals(7, integers.transform(7.9));
		assertNull(integers.transform(" "));
		assertThrows(FunctorException.class, () -> integers.transform("1.5"));
		// Trailing text fails as a whole, rather than yielding the parsable prefix 12.
		assertThrows(FunctorException.class, () -> integers.transform("12abc"));
	}

	@Test
	void wholeNumbersBeyondTheirRangeFail() {
		final ThreadLocal<NumberFormat> us = ThreadLocal.withInitial(() -> NumberFormat.getInstance(Locale.US));
		// -128 is the lowest byte and is accepted. 300, 70000 and 3,000,000,000 exceed the byte,
		// short and int maxima (127, 32767, 2147483647) and fail instead of wrapping around.
		assertEquals((byte) -128, new ByteTransformer(us).transform("-128"));
		assertThrows(FunctorException.class, () -> new ByteTransformer(us).transform("300"));
		assertThrows(FunctorException.class, () -> new ShortTransformer(us).transform("70000"));
		assertThrows(FunctorException.class, () -> new IntegerTransformer(us).transform("3,000,000,000"));
	}

	@Test
	void dates() {
		final DateTransformer dates = new DateTransformer(ThreadLocal.withInitial(() -> (DateFormat) new SimpleDateFormat("dd.MM.yyyy")));
		assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 1).getTime(), dates.transform(" 01.03.2024 "));
		// Unparsable dates give null, unlike numbers, which throw.
		assertNull(dates.transform("kein Datum"));
		final Date date = new Date();
		// A Date input is returned as the same instance.
		assertSame(date, dates.transform(date));
	}

	@Test
	void groovyExpressions() {
		final GroovyScriptTransformer groovy = new GroovyScriptTransformer();
		// Without a script the input passes through.
		assertEquals("x", groovy.transform("x"));
		groovy.reset("x * 2 > 5 ? 'big' : 'small'");
		// With x=3, 3*2 = 6 > 5, so the result is 'big'.
		assertEquals("big", groovy.transform(3));
		groovy.reset("x / 0");
		// Runtime errors of the script surface as FunctorException from transform.
		assertThrows(FunctorException.class, () -> groovy.transform(1));
		assertThrows(CompilationFailedException.class, () -> groovy.reset("y = x"));
		assertThrows(CompilationFailedException.class, () -> groovy.reset("x.trim()"));
		// After failed resets the transformer passes input through; the earlier "x / 0" script
		// would have thrown.
		assertEquals(4, groovy.transform(4));
	}
}
