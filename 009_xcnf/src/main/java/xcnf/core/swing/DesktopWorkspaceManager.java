package xcnf.core.swing;

import javax.swing.JDesktopPane;

/**
 * The workspace of an application whose views open as internal frames on a desktop.
 */
public class DesktopWorkspaceManager {

	private final JDesktopPane desktop;

	public DesktopWorkspaceManager(JDesktopPane desktop) {
		this.desktop = desktop;
	}

	public JDesktopPane getDesktop() {
		return desktop;
	}

}
