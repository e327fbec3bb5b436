package xcnf.core.view;

import xcnf.core.context.ViewContext;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;

/**
 * Opens views for other parts (e.g. a GIS client opening the rows of picked objects); a program
 * may pass a subclass that opens them its own way.
 */
public class ViewCreator {

	/** The frame of the parameter's view and rows (not yet shown); failures come as IllegalStateException. */
	public ViewFrame createViewFrame(ViewContext viewContext, ViewParameter parameter) {
		return ViewFrameGenerator.generator(viewContext).viewName(parameter.getViewName()).viewModifier(parameter.getViewModifier())
				.columnModifier(parameter.getColumnModifier()).where(parameter.getClause()).generateViewFrame();
	}

}
