package wfis.perla;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * Checks a PERLA probe before results of an evaluation program (Perlodes, Phylib) are imported for
 * it.
 */
public final class ImportHelper {

	private ImportHelper() {
	}

	/**
	 * Why the probe of the key may not take the imported results, empty when it may: it must be a
	 * probe of PERLA, exported for evaluation, with as many measured values as at its export. The
	 * note names the probe by the row's value in the column.
	 */
	public static Optional<String> checkInvalidForPerla(ViewContext viewContext, String probKey, ViewModel model, int row, String column) {
		String probe = "Probe " + Objects.toString(ViewModels.getValueAtQuietly(model, row, column, String.class), probKey);
		if (probKey == null || !probKey.trim().matches("\\d{1,18}")) {
			return Optional.of(probe + " ist keine PERLA-Probe.");
		}
		List<Map<String, Object>> probes = new JdbcTemplate(viewContext.getDataSource()).queryForList("select p.DATE_EXP_AUSW, "
				+ "p.ANZAHL_TAXA_GES_EXP_AUSW, (select count(*) from PERLA_MESSWERT mw where mw.PROB_NR=p.PROB_NR) ANZAHL_TAXA_GES from PERLA_PROBE p "
				+ "where p.PROB_NR=?", Long.valueOf(probKey.trim()));
		if (probes.isEmpty()) {
			return Optional.of(probe + " ist in PERLA nicht vorhanden.");
		}
		Date exported = (Date) probes.get(0).get("DATE_EXP_AUSW");
		if (exported == null) {
			return Optional.of(probe + " wurde nicht zur Auswertung exportiert.");
		}
		Number taxaAtExport = (Number) probes.get(0).get("ANZAHL_TAXA_GES_EXP_AUSW");
		long taxa = ((Number) probes.get(0).get("ANZAHL_TAXA_GES")).longValue();
		if (taxaAtExport == null || taxaAtExport.longValue() != taxa) {
			return Optional.of(probe + ": die Taxaliste wurde seit dem Export am " + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(exported)
					+ " geändert (" + taxa + " statt " + taxaAtExport + " Taxa).");
		}
		return Optional.empty();
	}

}
