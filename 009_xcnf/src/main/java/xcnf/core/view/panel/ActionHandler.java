package xcnf.core.view.panel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Action;

/**
 * The actions the command panels add to a view panel: they appear in the table's context menu,
 * grouped by their code (ascending, a separator between groups). An action needing
 * {@link Access#EDITABLE} is enabled only when the user may change the view's rows.
 */
public class ActionHandler {

	public enum Access {
		EDITABLE, UNRESTRICTED
	}

	private final ViewPanel viewPanel;
	private final Map<Integer, List<Action>> groups = new TreeMap<>();

	public ActionHandler(ViewPanel viewPanel) {
		this.viewPanel = viewPanel;
	}

	public void add(Action action, int code, Access access) {
		if (access == Access.EDITABLE && !viewPanel.getViewDesc().isEditable()) {
			action.setEnabled(false);
		}
		groups.computeIfAbsent(code, group -> new ArrayList<>()).add(action);
	}

	/** Adds an action that is enabled whatever the user's rights. */
	public void add(Action action, int code) {
		add(action, code, Access.UNRESTRICTED);
	}

	/** The actions by group, in the order of their codes. */
	public List<List<Action>> getActionGroups() {
		return new ArrayList<>(groups.values());
	}

}
