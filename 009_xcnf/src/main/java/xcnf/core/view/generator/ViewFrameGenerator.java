package xcnf.core.view.generator;

import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Makes the frame of a view: the panel of {@link ViewPanelGenerator}, initialised and started, in
 * a {@link ViewFrame} that joins the desktop when shown. A view the user may not view (see
 * {@code ViewDesc.isViewable()}) is refused.
 */
public final class ViewFrameGenerator {

	private final ViewPanelGenerator panels;
	private String viewName;
	private String where;
	private String andWhere;
	private boolean detail;

	private ViewFrameGenerator(ViewContext viewContext) {
		panels = ViewPanelGenerator.generator(viewContext);
	}

	public static ViewFrameGenerator generator(ViewContext viewContext) {
		return new ViewFrameGenerator(viewContext);
	}

	public ViewFrameGenerator viewName(String viewName) {
		this.viewName = viewName;
		panels.viewName(viewName);
		return this;
	}

	public ViewFrameGenerator where(String where) {
		this.where = where;
		panels.where(where);
		return this;
	}

	public ViewFrameGenerator andWhere(String andWhere) {
		this.andWhere = andWhere;
		panels.andWhere(andWhere);
		return this;
	}

	public ViewFrameGenerator noData() {
		return noData(true);
	}

	public ViewFrameGenerator noData(boolean noData) {
		panels.noData(noData);
		return this;
	}

	public ViewFrameGenerator viewModifier(ViewDescModifier viewModifier) {
		panels.viewModifier(viewModifier);
		return this;
	}

	public ViewFrameGenerator columnModifier(ColumnDescModifier columnModifier) {
		panels.columnModifier(columnModifier);
		return this;
	}

	/** Makes the frame of a detail of master over the link. */
	public ViewFrameGenerator master(ViewPanel master, LinkDesc linkDesc) {
		panels.master(master, linkDesc);
		viewName = linkDesc.getDetailView();
		detail = true;
		return this;
	}

	/** The frame (not yet shown). Failures come as IllegalStateException with their cause. */
	public ViewFrame generateViewFrame() {
		try {
			return make();
		} catch (ViewGeneratorException failure) {
			throw new IllegalStateException(failure.getMessage(), failure);
		}
	}

	/**
	 * The frame of the view on the desktop (the registered one when null) showing the same rows,
	 * brought to front; a new one when there is none or newFrame. Failures come as
	 * IllegalStateException.
	 */
	public ViewFrame findMakeViewFrame(JDesktopPane desktop, boolean newFrame) {
		JDesktopPane pane = desktop != null ? desktop : XcnfInternalFrame.getDesktop();
		if (!newFrame && pane != null) {
			for (JInternalFrame frame : pane.getAllFrames()) {
				if (frame instanceof ViewFrame && key().equals(((ViewFrame) frame).getKey())) {
					try {
						frame.setIcon(false);
						frame.setSelected(true);
					} catch (PropertyVetoException refused) {
						// the frame stays as it is
					}
					frame.toFront();
					return (ViewFrame) frame;
				}
			}
		}
		return generateViewFrame();
	}

	private String key() {
		return viewName + "|" + where + "|" + andWhere;
	}

	private ViewFrame make() throws ViewGeneratorException {
		SimpleViewPanel panel = panels.generate();
		if (!panel.getViewDesc().isViewable()) {
			throw new ViewGeneratorException("Keine Berechtigung für View " + viewName, null);
		}
		panel.init();
		panel.start();
		return new ViewFrame(panel, detail ? null : key());
	}

}
