package xcnf.core.view.generator;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;

/**
 * Shortcuts of {@link ViewModelGenerator}.
 */
public final class ViewModelGenerators {

	private ViewModelGenerators() {
	}

	/** The model of the view, with its rows unless noData; viewModifier may be null. */
	public static ViewModel generateViewModel(ViewContext viewContext, String viewName, boolean noData, ViewDescModifier viewModifier) throws ViewGeneratorException {
		return ViewModelGenerator.generator(viewContext).viewName(viewName).noData(noData).viewModifier(viewModifier).generateViewModel();
	}

	/** The model of the link's detail view, following rows of master (none until setMasterRows). */
	public static ViewModel generateViewModel(ViewModel master, LinkDesc linkDesc) throws ViewGeneratorException {
		return ViewModelGenerator.generator(master.getViewContext()).master(master, linkDesc).noData().generateViewModel();
	}

}
