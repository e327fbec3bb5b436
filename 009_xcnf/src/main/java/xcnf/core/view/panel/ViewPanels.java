package xcnf.core.view.panel;

/**
 * Helpers over view panels.
 */
public final class ViewPanels {

	private ViewPanels() {
	}

	/** The detail panel of the panel's link (or detail view) of that name, null when it has none. */
	public static ViewPanel getDetail(ViewPanel viewPanel, String name) {
		TabbedViewPanel tabs = viewPanel.getTabbedViewPanel();
		return tabs == null ? null : tabs.getPanelByName(name);
	}

}
