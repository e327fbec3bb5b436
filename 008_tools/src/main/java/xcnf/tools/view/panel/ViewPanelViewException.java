package xcnf.tools.view.panel;

/**
 * Deleting or renaming a view in the view list failed.
 */
public class ViewPanelViewException extends Exception {

    private static final long serialVersionUID = 1L;

    public ViewPanelViewException(String message, Throwable cause) {
        super(message, cause);
    }

}
