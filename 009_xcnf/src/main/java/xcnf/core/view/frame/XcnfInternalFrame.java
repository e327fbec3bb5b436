package xcnf.core.view.frame;

import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * An internal frame of the program's desktop (registered by {@link #setDesktop}): it joins the
 * desktop when first shown, cascaded below the frames there and fitted into it.
 */
public class XcnfInternalFrame extends JInternalFrame {

	private static final long serialVersionUID = 1L;

	private static final int CASCADE = 24;

	private static JDesktopPane desktop;

	public XcnfInternalFrame(String title) {
		super(title, true, true, true, true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public static void setDesktop(JDesktopPane desktopPane) {
		desktop = desktopPane;
	}

	public static JDesktopPane getDesktop() {
		return desktop;
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible && getParent() == null && desktop != null) {
			int offset = CASCADE * (desktop.getAllFrames().length % 10);
			desktop.add(this);
			Dimension size = getSize();
			int width = desktop.getWidth() > 0 ? Math.min(size.width, desktop.getWidth() - offset) : size.width;
			int height = desktop.getHeight() > 0 ? Math.min(size.height, desktop.getHeight() - offset) : size.height;
			setBounds(offset, offset, Math.max(width, 200), Math.max(height, 150));
		}
		super.setVisible(visible);
		if (visible) {
			try {
				setSelected(true);
			} catch (PropertyVetoException refused) {
				// the frame stays unselected
			}
		}
	}

}
