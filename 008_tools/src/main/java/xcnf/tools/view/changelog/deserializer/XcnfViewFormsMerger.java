/*
 * Writes each form with a merge statement built from columns(), binding the form's values and type
 * codes once each rather than doubled as in the match check; the statement is built on first use
 * and cached.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.Suppliers;

import java.util.function.Supplier;

import xcnf.core.jdbc.query.Queries;
import xcnf.tools.view.changelog.ViewDescription;

final class XcnfViewFormsMerger extends XcnfViewCommonFormsDeserializer {

	private final Supplier<String> mergeXcnfTabSql = Suppliers.memoize(
		() -> Queries.mergeFromDualQueryOf(
			TABLE,
			columns()));

	XcnfViewFormsMerger(final XcnfDeserializer.ChangeLogDeserializer _changeLogDeserializer) {
		super(_changeLogDeserializer);
	}

	@Override
	protected int deserialize(final String _viewName, final ViewDescription.Forms.Form _form) {
		return getJdbcTemplate().update(
			mergeXcnfTabSql.get(),
			formValuesOf(_viewName, _form),
			formValueSqlTypes());
	}
}
