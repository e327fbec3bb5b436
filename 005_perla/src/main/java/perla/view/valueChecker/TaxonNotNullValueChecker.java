/*
 * Column checker that rejects a missing taxon: a null value throws IllegalArgumentException with a
 * German message, any other value is returned unchanged, and no parameters are used.
 */
package perla.view.valueChecker;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.checker.LegacyValueChecker;

public final class TaxonNotNullValueChecker implements LegacyValueChecker {

	@Override
	public Object checkValue(
			final ViewContext ctx,
			final Object value,
			final IDataModel model,
			final int row,
			final int column) {
		if (value == null) {
			throw new IllegalArgumentException("Es wurde kein Taxon angegeben !");
		}
		return value;
	}

	@Override
	public void setParams(final String params) {
		// keine Parameter benötigt
	}
}
