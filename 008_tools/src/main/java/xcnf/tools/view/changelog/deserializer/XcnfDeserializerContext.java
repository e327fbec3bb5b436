package xcnf.tools.view.changelog.deserializer;

import java.util.Set;

import xcnf.core.context.ViewContext;
import xcnf.core.swing.progress.ProgressTicker;

/**
 * What the change-log deserializers share during one deserialization.
 */
public interface XcnfDeserializerContext {

    ViewContext getViewContext();

    ProgressTicker getProgressTicker();

    Set<DeserializeOption> getOptions();

    /** The contexts a change set must belong to; empty means every change set applies. */
    Set<String> getContexts();

    /** The template each change set's changelog record is copied from. */
    Changelog getChangelogTemplate();

    boolean isDeployedWithMimimalDefaultLayout(String viewName);

    void registerDeploymentWithMimimalDefaultLayout(String viewName);

    void deregisterDeploymentWithMimimalDefaultLayout(String viewName);
}
