package xcnf.core.swing;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Finding the components and windows behind events.
 */
public final class Functions {

	private Functions() {
	}

	/**
	 * The component that fired the event; for an item of a popup menu the component the menu was
	 * shown on. Null when the source is no component.
	 */
	public static Component getComponent(ActionEvent event) {
		if (event == null || !(event.getSource() instanceof Component)) {
			return null;
		}
		Component component = (Component) event.getSource();
		JPopupMenu popup = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, component);
		while (popup != null && popup.getInvoker() != null) {
			component = popup.getInvoker();
			popup = component instanceof JPopupMenu ? (JPopupMenu) component
					: (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, component);
		}
		return component;
	}

	/** The window of the component (itself when it is one), null for none. */
	public static Window getWindow(Component component) {
		if (component == null || component instanceof Window) {
			return (Window) component;
		}
		if (component instanceof JPopupMenu && ((JPopupMenu) component).getInvoker() != null) {
			return getWindow(((JPopupMenu) component).getInvoker());
		}
		return SwingUtilities.getWindowAncestor(component);
	}

}
