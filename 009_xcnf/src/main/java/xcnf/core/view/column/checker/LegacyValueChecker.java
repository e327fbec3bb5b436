package xcnf.core.view.column.checker;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;

/**
 * Checks a value set into a column (class in XCNF_COLUMN.UPDATE_TYPE, parameters in
 * UPDATE_PARAMS): returns the value to store or throws with a message for the user.
 */
public interface LegacyValueChecker {

	Object checkValue(ViewContext ctx, Object value, IDataModel model, int row, int column) throws Exception;

	void setParams(String params);

}
