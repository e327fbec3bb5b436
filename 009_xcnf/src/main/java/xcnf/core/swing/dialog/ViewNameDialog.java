package xcnf.core.swing.dialog;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Asks for the name of a view (or column).
 */
public final class ViewNameDialog {

	private ViewNameDialog() {
	}

	/** The name as entered, null when the user cancels. */
	public static String open(Frame owner, String initialName) {
		Object name = JOptionPane.showInputDialog(owner, "Name:", "Neuer Name", JOptionPane.QUESTION_MESSAGE, null, null,
				initialName == null ? "" : initialName);
		return name == null ? null : name.toString();
	}

}
