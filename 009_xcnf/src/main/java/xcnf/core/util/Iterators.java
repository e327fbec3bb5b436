package xcnf.core.util;

import java.util.Iterator;

/**
 * Helpers for iterators.
 */
public final class Iterators {

	private Iterators() {
	}

	/** The iterator as an Iterable for a for-each loop; it can be walked once only. */
	public static <T> Iterable<T> toIterable(Iterator<T> iterator) {
		return () -> iterator;
	}

}
