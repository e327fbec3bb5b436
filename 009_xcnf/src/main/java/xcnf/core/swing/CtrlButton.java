package xcnf.core.swing;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * A button that remembers whether Ctrl was held and whether it was double-clicked when it last
 * fired.
 */
public class CtrlButton extends JButton {

	private static final long serialVersionUID = 1L;

	private boolean controlDown;
	private boolean doubleClick;

	public boolean isControlDown() {
		return controlDown;
	}

	public boolean isDoubleClick() {
		return doubleClick;
	}

	@Override
	protected void fireActionPerformed(ActionEvent event) {
		AWTEvent current = EventQueue.getCurrentEvent();
		controlDown = (event.getModifiers() & ActionEvent.CTRL_MASK) != 0;
		doubleClick = current instanceof MouseEvent && ((MouseEvent) current).getClickCount() > 1;
		super.fireActionPerformed(event);
	}

}
