package xcnf.core.view.panel.menu;

import java.awt.Container;

import xcnf.core.view.panel.SimpleViewPanel;

/**
 * An entry of the context menu of a view table, as the settings configure the menu
 * ({@code XCNFSettings.configurator().contextMenuEntries(...)}).
 */
public interface ContextMenuEntry {

	/** Adds the entry's items for the panel to the menu (a popup menu or a submenu). */
	void addTo(Container menu, SimpleViewPanel viewPanel);

}
