package xcnf.core.view.panel.filter;

import java.awt.Component;

/**
 * The quick selectors above a view table, filtering the rows shown.
 */
public interface FilterPanel {

	/** The status of the selectors, for {@link SimpleFilterPanel#clearStatus}. */
	Object saveStatus();

	Component getComponent();

}
