package xcnf.core.view.panel.menu;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import xcnf.core.view.panel.SimpleViewPanel;

/**
 * A separator line; left out at the top of the menu and after another separator.
 */
public final class Separator implements ContextMenuEntry {

	private Separator() {
	}

	public static Separator of() {
		return new Separator();
	}

	@Override
	public void addTo(Container menu, SimpleViewPanel viewPanel) {
		Component[] items = menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
		if (items.length > 0 && !(items[items.length - 1] instanceof JPopupMenu.Separator)) {
			menu.add(new JPopupMenu.Separator());
		}
	}

}
