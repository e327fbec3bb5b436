/*
 * Mirrors a view's keys against xcnf_key: existsSame checks the stored row count for the view and
 * then that each key matches exactly one row, clear deletes the view's rows, and deserialize
 * passes each key to a subclass and sums the reported counts. The value helpers are static, so
 * they depend only on their arguments.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.Suppliers;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.tools.view.changelog.ViewDescription;

abstract class XcnfViewKeysDeserializer extends XcnfViewDeserializer {
	// Warning. Make sure that table name is specified without schema prefix.
	protected static final Table TABLE = Table.dualBackedSourceOf("xcnf_key");

	protected static final Column VIEW_NAME_KEYCOLUMN = Column.of(TABLE, "view_name", null, true);

	/**
	 * Order must match keyValuesOf; the last three columns, built with four arguments, are the
	 * ones keyKeyValuesOf returns.
	 */
	protected static final Column[] COLUMNS = {
		Column.of(TABLE, "db_column"),
		Column.of(TABLE, "rs_index"),
		Column.legacyBooleanOf(TABLE, "id_key"),
		Column.legacyBooleanOf(TABLE, "write_key"),
		VIEW_NAME_KEYCOLUMN,
		Column.of(TABLE, "table_syn", null, true),
		Column.of(TABLE, "column_syn", null, true),
	};

	private static final String COUNT_XCNF_KEY_SQL = Queries.countQueryOf(
		TABLE,
		VIEW_NAME_KEYCOLUMN
		);

	private static final String DELETE_XCNF_KEY_SQL = Queries.deleteQueryOf(
		TABLE,
		VIEW_NAME_KEYCOLUMN
		);

	private static final Supplier<String> MATCHES_XCNF_KEY_SQL = Suppliers.memoize(
		() -> Queries.matchesQueryOf(
			TABLE,
			COLUMNS));

	XcnfViewKeysDeserializer(final XcnfDeserializer.ChangeLogDeserializer _changeLogDeserializer) {
		super(_changeLogDeserializer);
	}

	public final boolean existsSame(
		final String _viewName,
		final ViewDescription.Keys _viewKeys) {
		// Counts every stored row for the view, so extra rows make the sizes differ below.
		final int keyCount =
			getJdbcTemplate().queryForObject(COUNT_XCNF_KEY_SQL, Integer.class, _viewName);

		if (_viewKeys == null) {
			return keyCount == 0;
		}

		final List<ViewDescription.Keys.Key> list = _viewKeys.getKey();
		if (list.size() != keyCount) {
			return false;
		}

		for (final ViewDescription.Keys.Key k : list) {
			// Unlike the other sections the view name is not null-checked here; keyValuesOf
			// rejects a null one, but only when the list is non-empty.
			if (!existsSame(_viewName, k)) {
				return false;
			}
		}
		return true;
	}

	private boolean existsSame(
		final String _viewName,
		final ViewDescription.Keys.Key _key) {
		final Object[] args = keyValuesOf(_viewName, _key);
		// The seven values are doubled in place into fourteen parameters.
		final int keyCount =
			getJdbcTemplate().queryForObject(
				MATCHES_XCNF_KEY_SQL.get(),
				Integer.class,
				doubleElementsOf(args));

		// Zero or several identical rows both count as different.
		return keyCount == 1;
	}

	public void clear(final String _viewName) {
		getJdbcTemplate().update(DELETE_XCNF_KEY_SQL, Objects.requireNonNull(_viewName));
	}

	/**
	 * A null section writes nothing and returns 0; otherwise the per-key counts are summed.
	 */
	public final int deserialize(final String _viewName, final ViewDescription.Keys _viewKeys) {
		int numberOfRowsAffected=0;
		if (_viewKeys == null) {
			return numberOfRowsAffected;
		}

		final List<ViewDescription.Keys.Key> list = _viewKeys.getKey();

		for (final ViewDescription.Keys.Key k : list) {
			numberOfRowsAffected+=deserialize(_viewName, k);
		}
		return numberOfRowsAffected;
	}

	protected abstract int deserialize(
		String _viewName,
		ViewDescription.Keys.Key _key);

	/**
	 * View name, table alias and column alias, each required; any null throws
	 * NullPointerException.
	 */
	protected static Object[] keyKeyValuesOf(
		final String _viewName,
		final ViewDescription.Keys.Key _key) {
		return new Object[] {
			Objects.requireNonNull(_viewName),
			Objects.requireNonNull(_key.getTableAlias()),
			Objects.requireNonNull(_key.getColumnAlias())
		};
	}

	protected static Object[] keyValuesOf(
		final String _viewName,
		final ViewDescription.Keys.Key _key) {
		// The two flags go through SqlTools.toUniversalBooleanValue, matching the columns built
		// with legacyBooleanOf; the order follows COLUMNS.
		return new Object[] {
			_key.getDbColumn(),
			_key.getRsIndex(),
			SqlTools.toUniversalBooleanValue(
				_key.isIdKey()),
			SqlTools.toUniversalBooleanValue(
				_key.isWriteKey()),
			Objects.requireNonNull(_viewName),
			Objects.requireNonNull(_key.getTableAlias()),
			Objects.requireNonNull(_key.getColumnAlias())
		};
	}
}
