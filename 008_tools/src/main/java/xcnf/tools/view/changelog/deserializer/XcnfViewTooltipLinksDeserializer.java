/*
 * Handles the tooltip text of view links, keyed by the master view name and the link name through
 * the link base class. Matching compares these three values, and clearing is a no-op.
 */
package xcnf.tools.view.changelog.deserializer;

import java.util.Objects;

import xcnf.core.jdbc.query.Column;
import xcnf.tools.view.changelog.ViewDescription;

abstract class XcnfViewTooltipLinksDeserializer extends XcnfViewLinksDeserializer{
	
	/**
	 * Uses the inherited master view key in place of a view name column; the order must match
	 * linkValuesOf.
	 */
	private static final Column[] COLUMNS = new Column[]{
		Column.of(TABLE, "tool_tip"),
		MASTER_VIEW_KEYCOLUMN,
		Column.of(TABLE, "link_name", null, true)
	};
	
	XcnfViewTooltipLinksDeserializer(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer){
		super(changeLogDeserializer);
	}
	
	@Override
	protected Column[] columns(){
		// Returns a copy so that the shared static array stays unchanged.
		return COLUMNS.clone();
	}
	
	@Override
	public boolean existsSame(final String masterViewName, final ViewDescription.Links.Link link){
		Object[] sqlArgs = linkValuesOf(masterViewName, link);
		// A link matches only when the inherited cached query returns exactly one.
		return 1 == getJdbcTemplate().queryForObject(matchesXcnfLinkSql.get(), Integer.class, doubleElementsOf(sqlArgs)).intValue();
	}
	
	/**
	 * <p>ツールチップの連結では何も行わない</p>
	 */
	@Override
	public final void clear(final String masterViewName, final ViewDescription.Links viewLinks){
	}
	
	protected Object[] linkValuesOf(final String masterViewName, final ViewDescription.Links.Link link){
		// The master view name is not null-checked here, while the link name must not be null.
		return new Object[]{
				link.getTooltip(),
				masterViewName,
				Objects.requireNonNull(link.getLinkName())
		};
	}
}
