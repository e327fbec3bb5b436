package alriren.build;

/**
 * Builds the UI of an application model from its descriptor.
 */
public interface Builder {

    /**
     * Builds the descriptor; with top set, the view named name becomes the application frame.
     */
    void buildUI(String name, boolean top, boolean views) throws BuildException;

    /**
     * Shows what was built and notifies the model.
     */
    void open() throws Exception;

    Object widgetAt(String name);

    Object getAppFrame();

    Object getImageIcon(String path);

    String getProperty(String name);

}
