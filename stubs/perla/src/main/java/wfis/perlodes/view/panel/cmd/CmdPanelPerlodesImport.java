// Stand-in for wfis.perlodes.view.panel.cmd.CmdPanelPerlodesImport of the Perlodes library PERLA
// uses (not part of this code base): the command panel of the Perlodes import view. It reads a
// Perlodes result file (XLSX, a row per probe, PROB_NR and the result columns) into the view's
// rows, lets the application check each probe and stores the results of the probes without notes
// into the rows of the import view (getImportView), by PROB_NR.
package wfis.perlodes.view.panel.cmd;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;


import was.bio.ResultFiles;

import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public abstract class CmdPanelPerlodesImport extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;

	private final Set<Integer> rejected = new HashSet<>();

	@Override
	public void init() {
		add(ResultFiles.importButton(this, "Perlodes-Ergebnisse importieren...", this::doImport));
	}

	private void doImport() throws Exception {
		ViewModel raw = getViewPanel().getViewModel();
		List<Map<String, Object>> rows = ResultFiles.readInto(raw);
		if (rows == null) {
			return;
		}
		rejected.clear();
		ViewModel destination = ViewModelGenerator.generator(getViewContext()).viewName(getImportView()).generateViewModel();
		int taken = 0;
		for (int row = 0; row < raw.getRowCount(); row++) {
			String probKey = ViewModels.getValueAt(raw, row, "PROB_NR", String.class);
			if (probKey == null) {
				writeHinweise(raw, row, "Proben-Nr. fehlt");
			} else {
				checkProbe(raw, row, probKey);
			}
			if (!rejected.contains(row)) {
				int target = ViewModels.findRowByStringValue(destination, "PROB_NR", probKey);
				if (target < 0) {
					target = destination.insertRow();
					ResultFiles.set(destination, probKey, target, "PROB_NR");
				}
				ResultFiles.copyValues(raw, row, destination, target, "PROB_NR");
				taken++;
			}
		}
		destination.save(false);
		ResultFiles.report(this, taken, raw.getRowCount());
	}

	/** The view the results are stored into. */
	protected abstract String getImportView();

	/** Checks the probe of the row; a note written for it keeps its results out. */
	protected void checkProbe(ViewModel viewModel, int modelRowIndex, String probKey) throws SQLException {
	}

	/** Notes why the row's results are not taken. */
	protected void writeHinweise(ViewModel viewModel, int modelRowIndex, String hinweis) {
		ResultFiles.addNote(viewModel, modelRowIndex, hinweis);
		rejected.add(modelRowIndex);
	}

}
