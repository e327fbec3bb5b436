package xcnf.core.view;

import xcnf.core.view.column.ColumnDescModifier;

/**
 * What a view is opened with: its name, modifiers of its descriptions (each may be null) and an
 * extra condition on its rows (may be null).
 */
public class ViewParameter {

	private final String viewName;
	private final ViewDescModifier viewModifier;
	private final ColumnDescModifier columnModifier;
	private final String clause;

	public ViewParameter(String viewName, ViewDescModifier viewModifier, ColumnDescModifier columnModifier, String clause) {
		this.viewName = viewName;
		this.viewModifier = viewModifier;
		this.columnModifier = columnModifier;
		this.clause = clause;
	}

	public String getViewName() {
		return viewName;
	}

	public ViewDescModifier getViewModifier() {
		return viewModifier;
	}

	public ColumnDescModifier getColumnModifier() {
		return columnModifier;
	}

	public String getClause() {
		return clause;
	}

}
