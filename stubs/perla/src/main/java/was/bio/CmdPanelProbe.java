// Stand-in for was.bio.CmdPanelProbe of the biological evaluation library PERLA uses (not part of
// this code base): the command panel of a probe view. It evaluates the selected probes and hands
// each evaluation to its hooks, which an application overrides to take the results it needs.
package was.bio;

import java.awt.Window;
import java.io.IOException;

import javax.swing.SwingUtilities;

import xcnf.core.Global;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public class CmdPanelProbe extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;

	/** The window dialogs of the panel belong to. */
	public Window getDialogOwner() {
		Window owner = SwingUtilities.getWindowAncestor(this);
		return owner != null ? owner : Global.getMainFrame();
	}

	/** Evaluates the probes in the rows of the view's model, one after the other. */
	public void auswerten(int[] rows, BioAuswProbe ausw) throws Exception {
		ViewModel model = getViewPanel().getViewModel();
		ausw.myProgressTracker.setMaximum(rows.length);
		for (int row : rows) {
			prepareReceiver(ViewModels.getValueAt(model, row, "PROB_NR", Long.class), row);
			ausw.auswerten(model, row);
			retrieveBy(ausw);
			retrieveGruppen(ausw);
			retrieveSapIndexAlt(ausw);
			retrieveSapIndexBy(ausw);
			retrieveSapIndex(ausw);
			retrieveGesamt(ausw);
			saveReceiver();
		}
	}

	/** Loads the measured values of the probes selected in the master for an Asterics (Perlodes) export. */
	public void filterModelForAstericsExport(ViewModel model) throws IOException {
		model.setMasterRows();
		model.refresh(null);
	}

	/** Hook: before the probe of the row is evaluated. */
	public void prepareReceiver(Long probNr, int row) throws Exception {
	}

	/** Hook: after the hooks took the results of a probe's evaluation. */
	public void saveReceiver() throws Exception {
	}

	public void retrieveBy(BioAuswProbe ausw) {
	}

	public void retrieveGruppen(BioAuswProbe ausw) {
	}

	public void retrieveSapIndexAlt(BioAuswProbe ausw) {
	}

	public void retrieveSapIndexBy(BioAuswProbe ausw) {
	}

	public void retrieveSapIndex(BioAuswProbe ausw) {
	}

	public void retrieveGesamt(BioAuswProbe ausw) {
	}

}
