/*
 * Mirrors a view's keylists against xcnf_keylist with the same count-then-match check, delete by
 * view name and per-item write as the other sections. When the context options contain
 * SKIP_KEYLISTS, the database is not touched: existsSame reports true, clear deletes nothing and
 * deserialize returns 0.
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

abstract class XcnfViewKeylistsDeserializer extends XcnfViewDeserializer {
	// Warning. Make sure that table name is specified without schema prefix.
	protected static final Table TABLE = Table.dualBackedSourceOf("xcnf_keylist");

	/**
	 * Unlike the other sections, view_name is built with the two-argument form; only sl_name uses
	 * the four-argument form, matching keylistKeyValuesOf, which returns just the keylist name.
	 */
	protected static final Column VIEW_NAME_COLUMN = Column.of(TABLE, "view_name");

	/**
	 * Order must match keylistValuesOf, which starts with the view name, because the matches query
	 * is built from this array.
	 */
	protected static final Column[] COLUMNS = {
		VIEW_NAME_COLUMN,
		Column.legacyBooleanOf(TABLE, "on_demand"),
		Column.of(TABLE, "key_column"),
		Column.of(TABLE, "value_column"),
		Column.of(TABLE, "valid_column"),
		Column.of(TABLE, "src_package"),
		Column.of(TABLE, "sl_name", null, true),
	};

	private static final String COUNT_XCNF_KEYLIST_SQL = Queries.countQueryOf(
		TABLE,
		VIEW_NAME_COLUMN
		);

	private static final String DELETE_XCNF_KEYLIST_SQL = Queries.deleteQueryOf(
		TABLE,
		VIEW_NAME_COLUMN
		);

	private static final Supplier<String> MATCHES_XCNF_KEYLIST_SQL = Suppliers.memoize(
		() -> Queries.matchesQueryOf(
			TABLE,
			COLUMNS));

	XcnfViewKeylistsDeserializer(final XcnfDeserializer.ChangeLogDeserializer _changeLogDeserializer) {
		super(_changeLogDeserializer);
	}

	public final boolean existsSame(
		final String _viewName,
		final ViewDescription.Keylists _viewKeylists) {
		// With the option set no query runs and the section always counts as the same.
		if (getChangeLogDeserializer().getDeserializerContext().getOptions().contains(
			StandardDeserializeOption.SKIP_KEYLISTS)) {
			return true;
		}

		// Counts every stored row for the view, so extra rows make the sizes differ below.
		final int keylistCount =
			getJdbcTemplate().queryForObject(COUNT_XCNF_KEYLIST_SQL, Integer.class, _viewName);

		// A null section is the same only when the view has no rows.
		if (_viewKeylists == null) {
			return keylistCount == 0;
		}

		final List<ViewDescription.Keylists.Keylist> list = _viewKeylists.getKeylist();
		if (list.size() != keylistCount) {
			return false;
		}

		for (final ViewDescription.Keylists.Keylist k : list) {
			if (!existsSame(Objects.requireNonNull(_viewName), k)) {
				return false;
			}
		}
		return true;
	}

	private boolean existsSame(
		final String _viewName,
		final ViewDescription.Keylists.Keylist _keylist) {
		final Object[] args = keylistValuesOf(_viewName, _keylist);
		// The seven values are doubled in place into fourteen parameters.
		final int keylistCount =
			getJdbcTemplate().queryForObject(
				MATCHES_XCNF_KEYLIST_SQL.get(),
				Integer.class,
				doubleElementsOf(args));
		// Zero or several identical rows both count as different.
		return keylistCount == 1;
	}

	public void clear(final String _viewName) {
		if (getChangeLogDeserializer().getDeserializerContext().getOptions().contains(
			StandardDeserializeOption.SKIP_KEYLISTS)) {
			return;
		}

		getJdbcTemplate().update(DELETE_XCNF_KEYLIST_SQL, Objects.requireNonNull(_viewName));
	}

	public final int deserialize(final String _viewName, final ViewDescription.Keylists _viewKeylists) {
		int numberOfRowsAffected=0;
		// A null section or the skip option both return 0 without writing anything.
		if (_viewKeylists == null ||
			getChangeLogDeserializer().getDeserializerContext().getOptions().contains(
				StandardDeserializeOption.SKIP_KEYLISTS)) {
			return numberOfRowsAffected;
		}

		final List<ViewDescription.Keylists.Keylist> list = _viewKeylists.getKeylist();

		for (final ViewDescription.Keylists.Keylist k : list) {
			numberOfRowsAffected+=deserialize(Objects.requireNonNull(_viewName), k);
		}
		return numberOfRowsAffected;
	}

	protected abstract int deserialize(String _viewName, ViewDescription.Keylists.Keylist _keylist);

	protected Object[] keylistKeyValuesOf(
		final String _viewName,
		final ViewDescription.Keylists.Keylist _keylist) {
		return new Object[] {
			// Ignoring _viewName here.
			Objects.requireNonNull(_keylist.getKeylistName())
		};
	}

	/**
	 * Same order as COLUMNS; a null keylist name throws NullPointerException.
	 */
	protected Object[] keylistValuesOf(
		final String _viewName,
		final ViewDescription.Keylists.Keylist _keylist) {
		return new Object[] {
			_viewName,
			SqlTools.toUniversalBooleanValue(_keylist.isOnDemand()),
			_keylist.getKeyColumn(),
			_keylist.getValueColumn(),
			_keylist.getValidColumn(),
			_keylist.getPackageName(),
			Objects.requireNonNull(_keylist.getKeylistName())
		};
	}
}
