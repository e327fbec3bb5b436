package xcnf.core.view.generator;

import xcnf.core.context.ViewContext;
import xcnf.core.view.panel.ViewPanel;

/**
 * Shortcuts of {@link ViewPanelGenerator}.
 */
public final class ViewPanelGenerators {

	private ViewPanelGenerators() {
	}

	/** The panel of the view (not yet initialised), with its rows unless noData. */
	public static ViewPanel generateViewPanel(ViewContext viewContext, String viewName, boolean noData) {
		return ViewPanelGenerator.generator(viewContext).viewName(viewName).noData(noData).generateViewPanel();
	}

}
