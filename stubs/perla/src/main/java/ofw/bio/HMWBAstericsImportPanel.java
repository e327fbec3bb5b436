// Stand-in for ofw.bio.HMWBAstericsImportPanel of the water-body library PERLA uses (not part of
// this code base): the HMWB import of Asterics results. It reads an Asterics HMWB result file
// (XLSX, a row per probe: PROBE_ID and result columns) into the rows of its view panel and stores
// the results of each known, valid probe into the probe evaluation table, in the columns of the
// result view given. A file column the result view lacks must match an ignored prefix, else
// nothing is imported.
package ofw.bio;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;

import javax.swing.JComponent;

import was.bio.ResultFiles;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public class HMWBAstericsImportPanel extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;

	/** The file's column of the probe's ID. */
	private static final String PROBE_ID = "PROBE_ID";

	private static final String[] HMWB_IGNORE_COLUMN_PREFIXES = { "MST_", "GEWAESSER", "PROBE_NAME", "DATUM" };

	private final String view;

	public HMWBAstericsImportPanel(String view) {
		this.view = view;
	}

	@Override
	public void init() {
		add(ResultFiles.importButton(this, "HMWB-Ergebnisse importieren...", this::doImport));
		createAdditionalComponent().ifPresent(this::add);
	}

	private void doImport() throws Exception {
		ViewModel raw = getViewPanel().getViewModel();
		List<Map<String, Object>> rows = ResultFiles.readInto(raw);
		if (rows == null) {
			return;
		}
		ViewModel results = ViewModelGenerator.generator(getViewContext()).viewName(view).noData().generateViewModel();
		List<String> unknown = new ArrayList<>();
		String[] ignoredPrefixes = getHmwbIgnoreColumnPrefixes();
		rows.stream().flatMap(values -> values.keySet().stream()).distinct()
				.filter(column -> !column.equals(PROBE_ID) && results.findColumn(column) < 0
						&& Arrays.stream(ignoredPrefixes).noneMatch(column::startsWith))
				.forEach(unknown::add);
		if (!unknown.isEmpty()) {
			throw new UserErrorException("Die Datei enthält unbekannte Spalten: " + String.join(", ", unknown));
		}
		int taken = 0;
		for (int row = 0; row < rows.size(); row++) {
			Object probeId = rows.get(row).get(PROBE_ID);
			String probNr = probeId == null ? null : getProbNrString(probeId.toString());
			ResultFiles.set(raw, probNr, row, "PROB_NR");
			String note = probNr == null || !probNr.matches("\\d+")
					|| SqlExecutor.selectSingleValue(getViewContext(), "select count(*) from " + getProbeTableName() + " where PROB_NR=?", Long.class,
							Long.valueOf(probNr)) == 0 ? "Probe unbekannt" : checkInvalid(probNr, raw, row);
			if (note != null) {
				ResultFiles.addNote(raw, row, note);
			} else {
				store(Long.valueOf(probNr), rows.get(row), results);
				taken++;
			}
		}
		ResultFiles.report(this, taken, rows.size());
	}

	/** Writes the values of the result view's stored columns into the probe's evaluation row (made when missing). */
	private void store(Long probNr, Map<String, Object> values, ViewModel results) throws SQLException {
		String table = getProbeAuswertungTableName();
		SqlExecutor.executeCmd(getViewContext(), "insert into " + table + " (PROB_NR) select ? from DUAL where not exists (select 1 from " + table
				+ " where PROB_NR=?)", probNr, probNr);
		StringJoiner columns = new StringJoiner(", ");
		List<Object> params = new ArrayList<>();
		for (AbstractColumnDesc column : results.getAllColumnDescs()) {
			if (column.getDbColumn() != null && values.containsKey(column.getColumnName()) && !column.getColumnName().equals("PROB_NR")) {
				columns.add(column.getDbColumn() + "=?");
				params.add(column.transform(values.get(column.getColumnName())));
			}
		}
		if (!params.isEmpty()) {
			params.add(probNr);
			SqlExecutor.executeCmd(getViewContext(), "update " + table + " set " + columns + " where PROB_NR=?", params.toArray());
		}
	}

	/** File columns that start so are left out. */
	protected String[] getHmwbIgnoreColumnPrefixes() {
		return HMWB_IGNORE_COLUMN_PREFIXES.clone();
	}

	/** Why the probe may not take the results of the row, null when it may. */
	protected String checkInvalid(Object probKey, ViewModel model, int row) throws SQLException {
		return null;
	}

	/** The probe number in a probe ID of the file. */
	protected String getProbNrString(String probIdString) {
		return probIdString;
	}

	protected String getProbeTableName() {
		return "probe";
	}

	protected String getProbeAuswertungTableName() {
		return "probe_ausw";
	}

	/** A component shown after the import button. */
	protected Optional<JComponent> createAdditionalComponent() {
		return Optional.empty();
	}

}
