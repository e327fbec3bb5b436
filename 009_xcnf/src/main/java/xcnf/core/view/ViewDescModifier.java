package xcnf.core.view;

import xcnf.core.context.ViewContext;

/**
 * Changes a view description after it is loaded and before a model or panel is made of it.
 */
@FunctionalInterface
public interface ViewDescModifier {

	void modify(ViewContext viewContext, ViewDesc viewDesc);

}
