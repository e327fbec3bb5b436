/*
 * Perlodes import command for Perla: it names PERLA_PROBE_AUSW_ZOO as the import view and, when a
 * sample is checked, writes any note returned by the Perla validity check into that sample's row.
 */
package perla.view.panel.cmd;

import java.sql.SQLException;

import wfis.perla.ImportHelper;
import wfis.perlodes.view.panel.cmd.CmdPanelPerlodesImport;

import xcnf.core.view.model.ViewModel;

public final class CmdPanelPerlodesImportPerla extends CmdPanelPerlodesImport {

	private static final long serialVersionUID = 1L;

	@Override
	protected String getImportView() {
		return "PERLA_PROBE_AUSW_ZOO";
	}

	@Override
	protected void checkProbe(ViewModel viewModel, int modelRowIndex, String probKey) throws SQLException {
		ImportHelper
				.checkInvalidForPerla(viewModel.getViewContext(), probKey, viewModel, modelRowIndex, "PROB_NR")
				.ifPresent(hinweis -> this.writeHinweise(viewModel, modelRowIndex, hinweis));
	}
}
