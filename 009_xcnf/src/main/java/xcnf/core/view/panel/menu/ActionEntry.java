package xcnf.core.view.panel.menu;

import java.awt.Container;

import javax.swing.Action;
import javax.swing.JMenuItem;

import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.StdFunc;

/**
 * A standard action of the view; left out where the view does not offer it.
 */
public final class ActionEntry implements ContextMenuEntry {

	private final StdFunc.ActionType type;

	private ActionEntry(StdFunc.ActionType type) {
		this.type = type;
	}

	public static ActionEntry of(StdFunc.ActionType type) {
		return new ActionEntry(type);
	}

	@Override
	public void addTo(Container menu, SimpleViewPanel viewPanel) {
		Action action = viewPanel.getStdFunc().getAction(type);
		if (action != null) {
			menu.add(new JMenuItem(action));
		}
	}

}
