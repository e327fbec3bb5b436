package xcnf.core.view.model;

import xcnf.core.view.model.filter.FilterModel;

/**
 * Helpers for filter models.
 */
public final class FilterModels {

	private FilterModels() {
	}

	/** Adds a selector on the named column and returns its index. */
	public static int addSelector(FilterModel model, String column, int type, Object value) {
		return model.addSelector(ViewModels.findColumn(model, column), type, value);
	}

}
