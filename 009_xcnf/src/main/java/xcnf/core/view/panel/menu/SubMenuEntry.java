/*
 * Builds a submenu by letting each entry add its items, in order, to a new JMenu. The submenu is
 * added to the parent menu only when it ends up with at least one component.
 */
package xcnf.core.view.panel.menu;

import java.awt.Container;

import javax.swing.JMenu;

import xcnf.core.view.panel.SimpleViewPanel;

/**
 * A submenu of entries; left out when none of them adds an item.
 */
public final class SubMenuEntry implements ContextMenuEntry {

	private final String label;
	private final ContextMenuEntry[] entries;

	private SubMenuEntry(String label, ContextMenuEntry[] entries) {
		this.label = label;
		this.entries = entries;
	}

	public static SubMenuEntry of(String label, ContextMenuEntry... entries) {
		// The varargs array is cloned, so later changes to the caller's array leave this submenu's
		// entries unchanged.
		return new SubMenuEntry(label, entries.clone());
	}

	@Override
	public void addTo(Container menu, SimpleViewPanel viewPanel) {
		JMenu subMenu = new JMenu(label);
		for (ContextMenuEntry entry : entries) {
			entry.addTo(subMenu, viewPanel);
		}
		if (subMenu.getMenuComponentCount() > 0) {
			menu.add(subMenu);
		}
	}

}
