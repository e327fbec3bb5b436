/*
 * Base frame that sizes itself to three quarters of the screen and can center itself on it.
 */
package xcnf.tools.main;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractMainFrame extends JFrame {

	static final long serialVersionUID = 1L;

	private final transient Logger logger = LoggerFactory.getLogger(getClass());

	protected void fitToScreen() {
		setBounds(0, 0, getDefaultWidth(), getDefaultHeight());
	}

	private int getScreenWidth() {
		try {
			return Toolkit.getDefaultToolkit().getScreenSize().width;
		} catch (HeadlessException exc) {
			logger.warn("could not load screen width from toolkit", exc);

			return 800;
		}
	}

	private int getScreenHeight() {
		try {
			return Toolkit.getDefaultToolkit().getScreenSize().height;
		} catch (HeadlessException exc) {
			logger.warn("could not load screen height from toolkit", exc);

			return 600;
		}
	}

	private int getDefaultWidth() {
		// Multiplies before dividing, so a width of 1366 gives 1024. Without a screen, the 800 by
		// 600 fallback gives a 600 by 450 frame.
		return 3 * getScreenWidth() / 4;
	}

	private int getDefaultHeight() {
		return 3 * getScreenHeight() / 4;
	}

	/** Windows positionieren. */
	protected void center() {
		// Center the window
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension comp = this.getSize();
		// Uses the current size, so call it after the frame has been sized. Unlike the size
		// getters, it has no headless fallback.
		this.setLocation((screen.width - comp.width) / 2, (screen.height - comp.height) / 2);
	}

}
