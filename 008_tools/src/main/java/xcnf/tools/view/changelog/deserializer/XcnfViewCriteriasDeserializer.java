/*
 * Mirrors a view's criteria list against the rows of xcnf_select for that view name. existsSame
 * compares the stored row count with the list size, then requires each criteria to match exactly
 * one row through a query built from COLUMNS and bound with criteriaValuesOf. clear deletes by
 * view name, and deserialize hands each criteria to a subclass and sums the rows it reports.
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

abstract class XcnfViewCriteriasDeserializer extends XcnfViewDeserializer {
	// Warning. Make sure that table name is specified without schema prefix.
	protected static final Table TABLE = Table.dualBackedSourceOf("xcnf_select");

	/**
	 * view_name and criteria_name are the only columns built with the four-argument form, and they
	 * are the two values criteriaKeyValuesOf returns.
	 */
	protected static final Column VIEW_NAME_KEYCOLUMN = Column.of(TABLE, "view_name", null, true);

	/**
	 * Order must match criteriaValuesOf, because the matches query is built from this array and
	 * bound with those values position by position.
	 */
	protected static final Column[] COLUMNS = {
		Column.of(TABLE, "criteria_label"),
		Column.of(TABLE, "sql_template"),
		Column.of(TABLE, "editor_type"),
		Column.of(TABLE, "editor_params"),
		Column.of(TABLE, "pane_type"),
		Column.of(TABLE, "pane_params"),
		Column.of(TABLE, "init_select"),
		Column.legacyBooleanOf(TABLE, "select_enabled"),
		Column.of(TABLE, "selector_type"),
		Column.of(TABLE, "selector_params"),
		Column.of(TABLE, "mask_pane"),
		Column.of(TABLE, "mask_position"),
		VIEW_NAME_KEYCOLUMN,
		Column.of(TABLE, "criteria_name", null, true),
	};

	private static final String COUNT_XCNF_SELECT_SQL = Queries.countQueryOf(
		TABLE,
		VIEW_NAME_KEYCOLUMN
		);

	private static final String DELETE_XCNF_SELECT_SQL = Queries.deleteQueryOf(
		TABLE,
		VIEW_NAME_KEYCOLUMN
		);

	/**
	 * Built on the first get and cached afterwards, while the count and delete statements are
	 * built when the class loads.
	 */
	private static final Supplier<String> MATCHES_XCNF_SELECT_SQL = Suppliers.memoize(
		() -> Queries.matchesQueryOf(
			TABLE,
			COLUMNS));

	XcnfViewCriteriasDeserializer(XcnfDeserializer.ChangeLogDeserializer _changeLogDeserializer) {
		super(_changeLogDeserializer);
	}

	public final boolean existsSame(
		final String _viewName,
		final ViewDescription.Criterias _viewCriterias) {
		// Counts every stored row for the view, so rows missing from the description make the
		// sizes differ below.
		final int selectCount =
			getJdbcTemplate().queryForObject(COUNT_XCNF_SELECT_SQL, Integer.class, _viewName);

		// A null section is the same only when the view has no rows.
		if (_viewCriterias == null) {
			return selectCount == 0;
		}

		final List<ViewDescription.Criterias.Criteria> list = _viewCriterias.getCriteria();
		if (list.size() != selectCount) {
			return false;
		}

		// Example: two stored rows and two criteria pass only if each criteria finds exactly one
		// identical row; the first miss returns false without checking the rest.
		for (final ViewDescription.Criterias.Criteria c : list) {
			if (!existsSame(Objects.requireNonNull(_viewName), c)) {
				return false;
			}
		}

		return true;
	}

	private boolean existsSame(
		final String _viewName,
		final ViewDescription.Criterias.Criteria _criteria) {
		final Object[] args = criteriaValuesOf(_viewName, _criteria);
		// Each value is sent twice in place, so the 14 values become 28 parameters, a,a,b,b and so
		// on.
		final int selectCount =
			getJdbcTemplate().queryForObject(
				MATCHES_XCNF_SELECT_SQL.get(),
				Integer.class,
				doubleElementsOf(args));

		return selectCount == 1;
	}

	public void clear(final String _viewName) {
		getJdbcTemplate().update(DELETE_XCNF_SELECT_SQL, Objects.requireNonNull(_viewName));
	}

	/**
	 * A null section writes nothing and returns 0; otherwise the result is the sum of what each
	 * per-criteria write reports.
	 */
	public final int deserialize(final String _viewName, final ViewDescription.Criterias _viewCriterias) {
		int numberOfRowsAffected=0;
		if (_viewCriterias == null) {
			return numberOfRowsAffected;
		}

		final List<ViewDescription.Criterias.Criteria> list = _viewCriterias.getCriteria();

		for (final ViewDescription.Criterias.Criteria c : list) {
			numberOfRowsAffected+=deserialize(Objects.requireNonNull(_viewName), c);
		}
		return numberOfRowsAffected;
	}

	protected abstract int deserialize(String _viewName, ViewDescription.Criterias.Criteria _criteria);

	protected Object[] criteriaKeyValuesOf(
		final String _viewName,
		final ViewDescription.Criterias.Criteria _criteria) {
		return new Object[] {
			_viewName,
			Objects.requireNonNull(_criteria.getCriteriaName()),
		};
	}

	/**
	 * Same order as COLUMNS, ending with the two key values; a null criteria name throws
	 * NullPointerException here.
	 */
	protected Object[] criteriaValuesOf(
		final String _viewName,
		final ViewDescription.Criterias.Criteria _criteria) {
		return new Object[] {
			_criteria.getCriteriaLabel(),
			_criteria.getSqlTemplate(),
			_criteria.getEditorType(),
			_criteria.getEditorParams(),
			_criteria.getPaneType(),
			_criteria.getPaneParams(),
			_criteria.getInitSelect(),
			SqlTools.toUniversalBooleanValue(_criteria.isSelectEnabled()),
			_criteria.getSelectorType(),
			_criteria.getSelectorParams(),
			_criteria.getMaskPane(),
			_criteria.getMaskPosition(),
			_viewName,
			Objects.requireNonNull(_criteria.getCriteriaName()),
		};
	}
}
