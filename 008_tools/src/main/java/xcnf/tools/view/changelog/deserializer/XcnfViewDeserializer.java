/*
 * Base for the section deserializers: it keeps the change-log deserializer that supplies the
 * JdbcTemplate and offers helpers that repeat each parameter and type code in place.
 */
package xcnf.tools.view.changelog.deserializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

class XcnfViewDeserializer {

	protected final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer;

	protected XcnfViewDeserializer(final XcnfDeserializer.ChangeLogDeserializer _changeLogDeserializer) {
		this.changeLogDeserializer = _changeLogDeserializer;
	}

	final XcnfDeserializer.ChangeLogDeserializer getChangeLogDeserializer() {
		return this.changeLogDeserializer;
	}

	final JdbcTemplate getJdbcTemplate() {
		return getChangeLogDeserializer().getJdbcTemplate();
	}

	/** Deletes the view's rows of this section; a section that deletes otherwise refuses it. */
	public void clear(final String viewName) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns each element twice in order, e.g. [a, b] becomes [a, a, b, b]; an empty array gives
	 * an empty one. The zero-length copy keeps the runtime component type, so the result is a real
	 * T[].
	 */
	static <T> T[] doubleElementsOf(final T[] _arr) {
		final int newlen = (_arr.length << 1);
		final List<T> list = new ArrayList<>(newlen);
		for (final T element : _arr) {
			list.add(element);
			list.add(element);
		}
		return list.toArray(Arrays.copyOf(_arr, 0));
	}

	/**
	 * Same doubling for type codes, e.g. [12, 4] becomes [12, 12, 4, 4], keeping them aligned with
	 * doubled values.
	 */
	static int[] doubleIntElementsOf(final int[] _arr) {
		final int newlen = (_arr.length << 1);
		final int[] doubled = new int[newlen];
		int i = 0;
		for (final int element : _arr) {
			doubled[i++] = element;
			doubled[i++] = element;
		}
		return doubled;
	}
}
