package wfis.perla.view.panel;

import xcnf.core.view.panel.SimpleViewPanel;

/**
 * The base of PERLA's editing view panels (XCNF_VIEW.PANEL_TYPE names a subclass); it builds and
 * inserts as the plain view panel does.
 */
public class BasePerlaViewPanel extends SimpleViewPanel {

	private static final long serialVersionUID = 1L;

}
