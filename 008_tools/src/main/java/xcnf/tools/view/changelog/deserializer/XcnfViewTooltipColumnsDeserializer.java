/*
 * Handles the tooltip text of view columns through the column base class's table and key column,
 * matching rows on tool_tip, view name and column name. Clearing is a no-op here, so existing rows
 * are left in place.
 */
package xcnf.tools.view.changelog.deserializer;

import java.util.Objects;

import xcnf.core.jdbc.query.Column;
import xcnf.tools.view.changelog.ViewDescription;

abstract class XcnfViewTooltipColumnsDeserializer extends XcnfViewColumnsDeserializer{
	
	/**
	 * Overrides the inherited column list used to build the queries; the order must match
	 * columnValuesOf.
	 */
	private static final Column[] COLUMNS = new Column[]{
		Column.of(TABLE, "tool_tip"),
		VIEW_NAME_KEYCOLUMN,
		Column.of(TABLE, "column_name", null, true)
	};

	XcnfViewTooltipColumnsDeserializer(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer){
		super(changeLogDeserializer);
	}
	
	@Override
	protected Column[] columns(){
		// Hands out a copy each time, so callers cannot change the shared static array.
		return COLUMNS.clone();
	}
	
	@Override
	protected boolean existsSame(final String viewName, final ViewDescription.Columns.Column column){
		Object[] sqlArgs = columnValuesOf(viewName, column);
		// Uses the inherited cached match query; the column matches only when it returns exactly
		// one.
		return 1 == getJdbcTemplate().queryForObject(matchesXcnfColumnSql.get(), Integer.class, doubleElementsOf(sqlArgs)).intValue();
	}
	
	/**
	 * <p>ツールチップのカラムでは何も行わない</p>
	 */
	@Override
	public final void clear(final String viewName, final ViewDescription.Columns viewColumns){
	}
	
	protected Object[] columnValuesOf(final String viewName, final ViewDescription.Columns.Column column){
		// Order follows COLUMNS: tooltip, view name, column name; a null view or column name fails
		// here before any query.
		return new Object[]{
				column.getTooltip(),
				Objects.requireNonNull(viewName),
				Objects.requireNonNull(column.getColumnName())
		};
	}
}
