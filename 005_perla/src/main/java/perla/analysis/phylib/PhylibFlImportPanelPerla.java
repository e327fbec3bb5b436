/*
 * Imports results into the panel's destination table. A source row's validity is checked by
 * ImportHelper through its PROBE_ID column, no extra component is offered, and destination rows
 * are created by one insert-select over the selected keys.
 */
package perla.analysis.phylib;

import java.sql.SQLException;
import java.util.Optional;

import javax.swing.JComponent;

import was.phylib.PhylibImportPanel;

import wfis.perla.ImportHelper;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.model.ViewModel;

public final class PhylibFlImportPanelPerla extends PhylibImportPanel {

	private static final long serialVersionUID = 1L;

	public PhylibFlImportPanelPerla() {
		super("perla_wbt_ergebnis_fl", "P.", "PERLA_WBT_ERGEBNIS_FL", "PROB_NR");
	}

	@Override
	protected String checkInvalid(Object probKey, ViewModel rawModel, int row) throws SQLException {
		return ImportHelper.checkInvalidForPerla(getViewContext(), (String) probKey, rawModel, row, "PROBE_ID")
				.orElse(null);
	}

	@Override
	protected Optional<JComponent> createAdditionalComponent() {
		return Optional.empty();
	}

	@Override
	protected void createDstRows(ViewModel keys) throws SQLException {
		// Joins each selected sample to its perla_mst row through perla_pn to take gcode as mst_id
		// and writes prob_nr into both probe_id and prob_nr; samples already in the table are
		// skipped, so a repeated import adds no duplicates.
		final String insertCmd = "insert into " + getDestinationTable() + " (mst_id,probe_id,prob_nr)"
				+ " select mst.gcode,p.prob_nr,p.prob_nr from perla_probe p, perla_mst mst, perla_pn pn where "
				+ makeWhereTerm("prob_nr", keys)
				+ " and pn.mst_nr=mst.mst_nr and pn.export_nr=mst.export_nr and pn.pn_nr=p.pn_nr"
				+ " and p.prob_nr not in (select prob_nr from " + getDestinationTable() + ")";
		SqlExecutor.executeCmd(getViewContext(), insertCmd);
	}

}
