/*
 * Writes one form tooltip per call with a merge query built from the tooltip form columns and run
 * with explicit SQL types.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.Suppliers;

import java.util.function.Supplier;

import xcnf.core.jdbc.query.Queries;
import xcnf.tools.view.changelog.ViewDescription;

final class XcnfViewTooltipFormsMerger extends XcnfViewTooltipFormsDeserializer{
	
	/**
	 * Kept per instance because columns() is an instance method; it is built on first use and then
	 * reused.
	 */
	private final Supplier<String> mergeXcnfTabSql = Suppliers.memoize(() -> Queries.mergeFromDualQueryOf(TABLE, columns(), false, true));
	
	XcnfViewTooltipFormsMerger(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer){
		super(changeLogDeserializer);
	}
	
	@Override
	protected int deserialize(final String viewName, final ViewDescription.Forms.Form form){
		// Returns the update count, which the inherited deserialize adds up across forms.
		return getJdbcTemplate().update(mergeXcnfTabSql.get(),
				formValuesOf(viewName, form),
				formValueSqlTypes()
		);
	}
}
