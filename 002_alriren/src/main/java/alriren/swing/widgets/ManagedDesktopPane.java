package alriren.swing.widgets;

import javax.swing.JDesktopPane;

/**
 * The desktop pane the builder creates for a desktop element.
 */
public class ManagedDesktopPane extends JDesktopPane {

    private static final long serialVersionUID = 1L;

}
