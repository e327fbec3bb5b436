package xcnf.core.app;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import alriren.app.ApplicationModel;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.DesktopWorkspaceManager;
import xcnf.core.view.generator.ViewFrameGenerator;

/**
 * The model of an XCNF program whose window the UI descriptor describes: its views open as
 * internal frames in the workspace (a desktop) that the program sets after building.
 */
public abstract class XApplicationModel extends ApplicationModel {

	private DesktopWorkspaceManager workspaceManager;

	/** Builds and shows the window on the event dispatch thread; a failure there comes out here. */
	@Override
	public void open() throws Exception {
		if (SwingUtilities.isEventDispatchThread()) {
			super.open();
			return;
		}
		Exception[] failure = new Exception[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					super.open();
				} catch (Exception exc) {
					failure[0] = exc;
				}
			});
		} catch (InvocationTargetException exc) {
			throw exc.getCause() instanceof Exception ? (Exception) exc.getCause() : exc;
		}
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	public DesktopWorkspaceManager getWorkspaceManager() {
		return workspaceManager;
	}

	public void setWorkspaceManager(DesktopWorkspaceManager workspaceManager) {
		this.workspaceManager = workspaceManager;
	}

	/** The view context of the login user. */
	protected abstract ViewContext getViewContext();

	/** Opens the view (or brings its open frame to front); a menu item's action with the view name as argument. */
	public void openView(String viewName) {
		ViewFrameGenerator.generator(getViewContext()).viewName(viewName).findMakeViewFrame(null, false).setVisible(true);
	}

	/** Shows what the program is (its version). */
	public abstract void openInfo();

	/** Arranges the frames of the workspace. */
	public abstract void arrange();

	/** Ends the program with the exit type's status code. */
	public void exit(Global.ExitType exitType) {
		System.exit(exitType.getStatusCode());
	}

}
