package xcnf.tools.ant;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import xcnf.core.jdbc.SqlExecutor;

public abstract class AbstractViewProcessingTask extends BaseXcnfTask {

	private String where, select, deselect;

	/**
	 * Filters the result of {@link #queryViewNamesToUse()} by the given addition to the where clause.
	 *
	 * @param where
	 *            filters the result of {@link #queryViewNamesToUse()} by the given addition to the where clause.
	 */
	public final void setWhere(String where) {
		this.where = where;
	}

	/**
	 * Filters the result of {@link #queryViewNamesToUse()} by the given like-pattern to only include matching view
	 * names.
	 *
	 * @param select
	 *            the like-pattern used to filter the result of {@link #queryViewNamesToUse()}.
	 */
	public final void setSelect(String select) {
		this.select = select;
	}

	/**
	 * Filters the result of {@link #queryViewNamesToUse()} by the given like-pattern to exclude matching view names.
	 *
	 * @param deselect
	 *            the like-pattern used to filter the result of {@link #queryViewNamesToUse()}.
	 */
	public final void setDeselect(String deselect) {
		this.deselect = deselect;
	}

	/**
	 * Returns a list of view names to use for {@link #executeInViewContext(List)}. This default implementation queries
	 * all view names from {@code XCNF_VIEW} depending on the given properties to this class.
	 *
	 * @implSpec filters are applied as followed: where, then select, then deselect
	 *
	 * @return a list of view names to use for {@link #executeInViewContext(List)}.
	 *
	 * @throws SQLException
	 *             if the sql query fails.
	 */
	protected final List<String> queryViewNamesToUse() throws SQLException {
		// The always-true "is not null" condition lets each optional filter below be appended the
		// same way, with a leading " and ".
		StringBuilder sql = new StringBuilder("select VIEW_NAME from XCNF_VIEW where VIEW_NAME is not null");
		List<Object> args = new ArrayList<Object>();

		// The where text is appended verbatim, so it has to be a complete SQL condition on
		// XCNF_VIEW columns.
		if (where != null) {
			sql.append(" and ").append(where);
		}
		// select and deselect are bound parameters, so their order in args must match the order
		// their placeholders are appended.
		if (select != null) {
			sql.append(" and VIEW_NAME like ?");
			args.add(select);
		}
		if (deselect != null) {
			sql.append(" and VIEW_NAME not like ?");
			args.add(deselect);
		}

		// Sorting by the first column gives the view names in ascending order, so every task
		// processes views in a stable order.
		sql.append(" order by 1");

		return SqlExecutor.selectList(viewContext, sql.toString(), String.class, args.toArray());
	}

	@Override
	protected final void executeInViewContext() throws Exception {
		executeInViewContext(queryViewNamesToUse());
	}

	/**
	 * Do some work in as list of views in a Xcnf viewContext.
	 *
	 * @param viewNames
	 *            the view names to process.
	 *
	 * @throws Exception
	 *             any exception may be thrown by implementations.
	 */
	protected abstract void executeInViewContext(List<String> viewNames) throws Exception;

}
