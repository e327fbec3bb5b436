/*
 * A JButton subclass adding no behaviour; each constructor passes its argument unchanged to
 * JButton's matching constructor.
 */
package xcnf.core.swing;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * The button of the command panels.
 */
public class XJButton extends JButton {

	private static final long serialVersionUID = 1L;

	public XJButton() {
		super();
	}

	public XJButton(String text) {
		super(text);
	}

	public XJButton(Action action) {
		super(action);
	}

}
