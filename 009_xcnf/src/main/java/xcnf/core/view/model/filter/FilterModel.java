package xcnf.core.view.model.filter;

import xcnf.core.view.model.ViewModel;

/**
 * A view model showing those rows of another model that meet its selectors. A selector compares
 * a column with a value for equality (the callers' type 1); a selector without a value lets every
 * row pass.
 */
public interface FilterModel extends ViewModel {

	/** Adds a selector and returns its index. */
	int addSelector(int column, int type, Object value);

	/** Sets the selector's value and filters again (the callers pass the type -1: unchanged). */
	void enableSelectorEvaluate(int selector, Object value, int type);

}
