// Stand-in for was.bio.BioAusws of the biological evaluation library PERLA uses (not part of this
// code base): helpers over probes and their measured values.
package was.bio;

import java.io.IOException;
import java.io.UncheckedIOException;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;

public final class BioAusws {

	private BioAusws() {
	}

	/** Whether the probe (or measured value) in the row was taken at flowing water (by MST_TYP). */
	public static boolean isFliessgewaesserProbe(ViewModel model, int row) {
		return BioConstants.isFl(model, row, "MST_TYP");
	}

	/** The measured values of the probe in the view; null when it has none there. */
	public static ViewModel generateMwModelForProbe(ViewContext viewContext, String view, Long probNr) {
		if (probNr == null) {
			return null;
		}
		try {
			ViewModel model = ViewModelGenerator.generator(viewContext).viewName(view).where("PROB_NR=?", probNr).generateViewModel();
			return model.getRowCount() == 0 ? null : model;
		} catch (IOException failure) {
			throw new UncheckedIOException(failure);
		}
	}

}
