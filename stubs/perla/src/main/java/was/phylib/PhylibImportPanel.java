// Stand-in for was.phylib.PhylibImportPanel of the biological evaluation library PERLA uses (not
// part of this code base): the command panel of a Phylib import view. It reads a Phylib result file
// (XLSX, a row per probe with PROBE_ID as exported, "<key>/<time>") into the view's rows, checks
// each probe and stores the results of the valid ones into the destination view's table.
package was.phylib;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;

import javax.swing.JComponent;

import was.bio.ResultFiles;

import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public class PhylibImportPanel extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;

	private final String table;
	private final String prefix;
	private final String view;
	private final String keyColumn;

	/** Results go to the table through the view, whose key column identifies a probe; prefix is the probe table's alias in {@link #makeWhereTerm}. */
	public PhylibImportPanel(String table, String prefix, String view, String keyColumn) {
		this.table = table;
		this.prefix = prefix;
		this.view = view;
		this.keyColumn = keyColumn;
	}

	@Override
	public void init() {
		add(ResultFiles.importButton(this, "Phylib-Ergebnisse importieren...", this::doImport));
		createAdditionalComponent().ifPresent(this::add);
	}

	private void doImport() throws Exception {
		ViewModel raw = getViewPanel().getViewModel();
		List<Map<String, Object>> rows = ResultFiles.readInto(raw);
		if (rows == null) {
			return;
		}
		ViewModel keys = ViewModelGenerator.generator(getViewContext()).viewName(view).noData().generateViewModel();
		List<Integer> valid = new ArrayList<>();
		for (int row = 0; row < raw.getRowCount(); row++) {
			String probeId = ViewModels.getValueAt(raw, row, "PROBE_ID", String.class);
			String key = probeId == null ? null : probeId.split("/")[0].trim();
			String note = key == null ? "Proben-ID fehlt" : checkInvalid(key, raw, row);
			if (note != null) {
				ResultFiles.addNote(raw, row, note);
			} else {
				ResultFiles.set(keys, key, keys.insertRow(), keyColumn);
				valid.add(row);
			}
		}
		if (!valid.isEmpty()) {
			createDstRows(keys);
		}
		ViewModel destination = ViewModelGenerator.generator(getViewContext()).viewName(view).generateViewModel();
		int taken = 0;
		for (int index = 0; index < valid.size(); index++) {
			int row = ViewModels.findRowByStringValue(destination, keyColumn, ViewModels.getValueAt(keys, index, keyColumn, String.class));
			if (row < 0) {
				ResultFiles.addNote(raw, valid.get(index), "Probe ohne Messstelle");
			} else {
				ResultFiles.copyValues(raw, valid.get(index), destination, row, keyColumn);
				taken++;
			}
		}
		destination.save(false);
		ResultFiles.report(this, taken, raw.getRowCount());
	}

	/** Why the probe of the key may not take the results of the row, null when it may. */
	protected String checkInvalid(Object probKey, ViewModel rawModel, int row) throws SQLException {
		return null;
	}

	/** A component shown after the import button. */
	protected Optional<JComponent> createAdditionalComponent() {
		return Optional.empty();
	}

	/** Inserts the destination rows the probes of the keys (in the key column) lack. */
	protected void createDstRows(ViewModel keys) throws SQLException {
	}

	protected String getDestinationTable() {
		return table;
	}

	/** "<prefix><column> in (...)" over the numbers in the key column of the keys. */
	protected String makeWhereTerm(String column, ViewModel keys) {
		StringJoiner values = new StringJoiner(",", prefix + column + " in (", ")");
		values.setEmptyValue("1=0");
		for (int row = 0; row < keys.getRowCount(); row++) {
			values.add(String.valueOf(ViewModels.getValueAt(keys, row, keyColumn, Long.class)));
		}
		return values.toString();
	}

}
