// Stand-in for was.bio.BioAuswProbe of the biological evaluation library PERLA uses (not part of
// this code base): the evaluation of probes from their measured values. Per probe it counts the
// taxa and sums the measured values and writes both, with the date, into the probe's evaluation
// row; a probe without measured values is reported and left as it is.
package was.bio;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import xcnf.core.context.ViewContext;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public abstract class BioAuswProbe {

	/** SW_VERSION of an evaluation row this evaluation creates. */
	public static final String SW_VERSION = "Auswertung";

	protected final ProgressTracker myProgressTracker;

	/** The evaluation rows (view {@link #getProbeAuswViewName()}), a detail of the probe model. */
	protected ViewModel myAuswModel;

	/** The measured values (link {@link #getMesswertLinkName()}), a detail of the probe model. */
	private ViewModel myMwModel;

	protected BioAuswProbe(ViewContext viewContext, ProgressTracker progressTracker) {
		myProgressTracker = progressTracker;
	}

	protected abstract String getMesswertViewName();

	protected abstract String getMesswertLinkName();

	protected abstract String getProbeAuswViewName();

	/** Whether the probe in the row of the probe model's base model is taken at flowing water. */
	protected abstract boolean isFliessgewaesserProbe(int rowProbe);

	/** Evaluates the probe in the row of the probe model. */
	void auswerten(ViewModel probeModel, int row) throws Exception {
		if (myAuswModel == null) {
			myMwModel = ViewModelGenerators.generateViewModel(probeModel, linkOf(probeModel, getMesswertLinkName(), getMesswertViewName()));
			myAuswModel = ViewModelGenerators.generateViewModel(probeModel, linkOf(probeModel, null, getProbeAuswViewName()));
		}
		Object probNr = ViewModels.getValueAt(probeModel, row, "PROB_NR");
		String probe = "Probe " + probNr + (isFliessgewaesserProbe(probeModel.getBaseRow(row)) ? " (Fließgewässer)" : " (Standgewässer)");
		myProgressTracker.issue(probe);
		myMwModel.setMasterRow(row);
		myMwModel.refresh(null);
		Set<String> taxa = new HashSet<>();
		Double sum = null;
		for (int mw = 0; mw < myMwModel.getRowCount(); mw++) {
			taxa.add(ViewModels.getValueAt(myMwModel, mw, "DV_NR") + "/" + ViewModels.getValueAt(myMwModel, mw, "DISPLAY_TAXON_NAME"));
			Double value = ViewModels.getValueAt(myMwModel, mw, "MESSWERT", Double.class);
			if (value != null) {
				sum = (sum == null ? 0 : sum) + value;
			}
		}
		myProgressTracker.increaseValue();
		if (taxa.isEmpty()) {
			myProgressTracker.info(probe + ": keine Messwerte, nicht ausgewertet");
			return;
		}
		myAuswModel.setMasterRow(row);
		myAuswModel.refresh(null);
		int ausw = myAuswModel.getRowCount() > 0 ? 0 : myAuswModel.insertRow();
		if (ViewModels.getValueAt(myAuswModel, ausw, "SW_VERSION") == null) {
			set(myAuswModel, SW_VERSION, ausw, "SW_VERSION");
		}
		set(myAuswModel, new Date(), ausw, "DATUM_AUSW");
		set(myAuswModel, taxa.size(), ausw, "ANZAHL_TAXA");
		set(myAuswModel, sum, ausw, "ABUNDANZ_SUMME");
		myAuswModel.save(false);
		myProgressTracker.info(probe + ": " + taxa.size() + " Taxa, Summe der Messwerte " + sum);
	}

	private static void set(ViewModel model, Object value, int row, String column) {
		int index = ViewModels.findColumn(model, column);
		model.setValue(model.getColumnDesc(index).transform(value), row, index);
	}

	/** The probe view's link (of that name, or any when null) to the view. */
	private static LinkDesc linkOf(ViewModel probeModel, String linkName, String viewName) {
		return probeModel.getViewDesc().getLinkDescs().stream()
				.filter(link -> (linkName == null || link.getLinkName().equals(linkName)) && link.getDetailView().equals(viewName)).findFirst()
				.orElseThrow(() -> new IllegalStateException("view " + probeModel.getViewDesc().getViewName() + " has no link to " + viewName));
	}

}
