package xcnf.core.view.frame;

import java.beans.PropertyVetoException;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import xcnf.core.swing.dialog.JOptionPanes;
import xcnf.core.swing.dialog.JOptionPanes.Option;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;

/**
 * The internal frame of a view panel. Closing it with unsaved changes asks whether to save them;
 * cancelling, or a failed save, vetoes the closing.
 */
public class ViewFrame extends XcnfInternalFrame {

	private static final long serialVersionUID = 1L;

	private final transient ViewPanel viewPanel;
	private final String key;

	/** A frame of the panel; key tells which view (and rows) it shows, for finding it again. */
	public ViewFrame(ViewPanel viewPanel, String key) {
		super(viewPanel.getViewModel().getCurrentTitle());
		this.viewPanel = viewPanel;
		this.key = key;
		getContentPane().add(viewPanel.getComponent());
		pack();
		addVetoableChangeListener(event -> {
			if (IS_CLOSED_PROPERTY.equals(event.getPropertyName()) && Boolean.TRUE.equals(event.getNewValue()) && !mayClose()) {
				throw new PropertyVetoException("closing " + getTitle() + " cancelled", event);
			}
		});
		addInternalFrameListener(new InternalFrameAdapter() {
			@Override
			public void internalFrameClosed(InternalFrameEvent event) {
				if (viewPanel instanceof SimpleViewPanel) {
					((SimpleViewPanel) viewPanel).dispose();
				}
			}
		});
	}

	/** Whether the frame may close: no changes, or the user saved them or dropped them. */
	private boolean mayClose() {
		if (viewPanel instanceof SimpleViewPanel && !((SimpleViewPanel) viewPanel).stopEditing()) {
			return false;
		}
		if (!viewPanel.isModified()) {
			return true;
		}
		Option answer = JOptionPanes.ask(this, "Die Änderungen in " + getTitle() + " speichern?", getTitle(), Option.YES, Option.NO, Option.CANCEL);
		return answer == Option.NO || answer == Option.YES && viewPanel.doCommit();
	}

	/** The view panel the frame shows. */
	public ViewPanel getViewPanel() {
		return viewPanel;
	}

	public String getKey() {
		return key;
	}

}
