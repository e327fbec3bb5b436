/*
 * Compares and writes a view's forms against xcnf_tab, with subclasses supplying the column list,
 * the values of a form and the write itself. existsSame compares the stored row count for the view
 * with the number of forms, then requires each form to match exactly one row. Unlike the other
 * sections it binds explicit SQL type codes, taken from the columns, alongside the values.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.Suppliers;

import java.sql.JDBCType;
import java.sql.SQLType;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.tools.view.changelog.ViewDescription;

abstract class XcnfViewFormsDeserializer extends XcnfViewDeserializer {

	/**
	 * Used for columns with no declared SQL type: only getVendorTypeNumber works, giving
	 * Integer.MIN_VALUE, and the other getters throw.
	 */
	private static final SQLType UNKNOWN_TYPE = new SQLType() {
		@Override
		public Integer getVendorTypeNumber() {
			return Integer.MIN_VALUE;
		}

		@Override
		public String getVendor() {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getName() {
			throw new UnsupportedOperationException();
		}

	};

	// Warning. Make sure that table name is specified without schema prefix.
	protected static final Table TABLE = Table.dualBackedSourceOf("xcnf_tab");

	protected static final Column VIEW_NAME_KEYCOLUMN = Column.of(TABLE, "view_name", JDBCType.VARCHAR, true);

	private static final String COUNT_XCNF_TAB_SQL = Queries.countQueryOf(
		TABLE,
		VIEW_NAME_KEYCOLUMN
		);

	/**
	 * An instance field rather than static because columns() is abstract and differs per subclass;
	 * built on first use and then cached.
	 */
	private final Supplier<String> matchesXcnfTabSql = Suppliers.memoize(
		() -> Queries.matchesQueryOf(
			TABLE,
			columns()));

	XcnfViewFormsDeserializer(final XcnfDeserializer.ChangeLogDeserializer _changeLogDeserializer) {
		super(_changeLogDeserializer);
	}

	protected abstract Column[] columns();

	public abstract void clear(String _viewName, ViewDescription.Forms _viewForms);

	public final boolean existsSame(
		final String _viewName,
		final ViewDescription.Forms _viewForms) {
		final int formCount =
			getJdbcTemplate().queryForObject(COUNT_XCNF_TAB_SQL, Integer.class, _viewName);

		// A null section is the same only when the view has no rows.
		if (_viewForms == null) {
			return formCount == 0;
		}

		final List<ViewDescription.Forms.Form> list = _viewForms.getForm();

		if (list.size() != formCount) {
			return false;
		}

		for (final ViewDescription.Forms.Form f : list) {
			if (!existsSame(Objects.requireNonNull(_viewName), f)) {
				return false;
			}
		}
		return true;
	}

	private final boolean existsSame(
		final String _viewName,
		final ViewDescription.Forms.Form _form) {
		final Object[] args = formValuesOf(_viewName, _form);
		// Values and type codes are both doubled, so the nth type code still describes the nth
		// value.
		final int formCount =
			getJdbcTemplate().queryForObject(
				matchesXcnfTabSql.get(),
				doubleElementsOf(args),
				doubleIntElementsOf(formValueSqlTypes()),
				Integer.class);
		return formCount == 1;
	}

	protected abstract Object[] formValuesOf(
		final String _viewName,
		final ViewDescription.Forms.Form _form);

	/**
	 * A null section writes nothing and returns 0; otherwise the per-form row counts are summed.
	 */
	public final int deserialize(final String _viewName, final ViewDescription.Forms _viewForms) {
		int numberOfRowsAffected = 0;
		if (_viewForms == null) {
			return numberOfRowsAffected;
		}

		final List<ViewDescription.Forms.Form> list = _viewForms.getForm();
		for (final ViewDescription.Forms.Form f : list) {
			numberOfRowsAffected+=deserialize(Objects.requireNonNull(_viewName), f);
		}
		return numberOfRowsAffected;
	}

	protected abstract int deserialize(String _viewName, ViewDescription.Forms.Form _form);

	/**
	 * The view name and the required form name; a null form name throws NullPointerException.
	 */
	protected Object[] formKeyValuesOf(
		final String _viewName,
		final ViewDescription.Forms.Form _form) {
		return new Object[] {
			_viewName,
			Objects.requireNonNull(_form.getFormName())
		};
	}

	/**
	 * One code per column in columns() order, e.g. a VARCHAR column and an untyped one give [12,
	 * Integer.MIN_VALUE]; formValuesOf must list values in that same order.
	 */
	protected int[] formValueSqlTypes() {
		return Arrays.stream(columns())
			.mapToInt(column -> column.getSqlType()
				.orElse(UNKNOWN_TYPE)
				.getVendorTypeNumber())
			.toArray();
	}
}
