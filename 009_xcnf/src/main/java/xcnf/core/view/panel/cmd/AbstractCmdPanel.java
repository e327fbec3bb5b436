package xcnf.core.view.panel.cmd;

import java.awt.LayoutManager;

import javax.swing.JPanel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.panel.ViewPanel;

/**
 * The command panel of a view (XCNF_VIEW.CMD_PANEL_TYPE or XCNF_TAB.CMD_PANEL_TYPE names its
 * class): shown below the view's table; the generator hands it its view panel, and the view panel
 * calls {@link #init()} once its table exists.
 */
public abstract class AbstractCmdPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private transient ViewPanel viewPanel;

	protected AbstractCmdPanel() {
	}

	protected AbstractCmdPanel(LayoutManager layout) {
		super(layout);
	}

	/** Hook: builds the panel's buttons and adds its actions to the view panel's action handler. */
	public void init() {
	}

	@SuppressWarnings("unchecked")
	public <T extends ViewPanel> T getViewPanel() {
		return (T) viewPanel;
	}

	public void setViewPanel(ViewPanel viewPanel) {
		this.viewPanel = viewPanel;
	}

	public ViewContext getViewContext() {
		return viewPanel.getViewContext();
	}

}
