package alriren.app;

import java.net.URL;

import alriren.build.Builder;
import alriren.swing.build.SwingBuilder;

/**
 * The model behind an application built from a UI descriptor. Its public methods are the targets
 * of the descriptor's actions; the hooks are called by the builder around building and opening.
 */
public abstract class ApplicationModel {

    /**
     * The name of the descriptor's view that {@link #open()} builds into the application frame.
     */
    public static final String MAIN_VIEW = "main";

    private Builder builder;
    /** Whether Ctrl was held, or the item double-clicked, on the menu item whose action is running. */
    protected boolean controlDown;
    protected boolean doubleClick;

    /**
     * The UI descriptor of this application.
     */
    public abstract URL getUI();

    /**
     * Called when the application frame is asked to close.
     */
    public abstract void close();

    public void preBuild(Builder builder) throws Exception {
    }

    public void postBuild(Builder builder) throws Exception {
    }

    public void postOpen(Builder builder) throws Exception {
    }

    /**
     * The builder building this model; the same one before, during and after {@link #open()}.
     */
    public Builder builder() {
        if (null == builder) {
            builder = new SwingBuilder(this);
        }
        return builder;
    }

    /**
     * Builds the view {@link #MAIN_VIEW} of the descriptor into the application frame and shows it.
     */
    public void open() throws Exception {
        builder().buildUI(MAIN_VIEW, true, true);
        builder().open();
    }

    public void setControlDown(boolean controlDown) {
        this.controlDown = controlDown;
    }

    public void setDoubleClick(boolean doubleClick) {
        this.doubleClick = doubleClick;
    }

}
