// Stand-in for was.bio.AqemExport of the biological evaluation library PERLA uses (not part of this
// code base): writes the macrozoobenthos taxa lists of probes as a Perlodes (AQEM/Asterics) import
// file, a semicolon-separated UTF-8 table: a column per probe, a header line each for the probe,
// its site, its date and HMWB, then a line per taxon (its DV-Nr. first, as in XBIO taxa lists) with
// its measured values summed per probe. PERLA exports HMWB XBIO lists to a file the user chooses.
package was.bio;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.util.FileTools;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.exportPackage.ExportFileDialog;

public class AqemExport {

	public static final ExportFileDialog.ExtensionFileFilter CSV_FILE_FILTER = new ExportFileDialog.ExtensionFileFilter("Perlodes-Taxalisten (*.csv)", "csv");

	private final ViewContext viewContext;

	public AqemExport(ViewContext viewContext) {
		this.viewContext = viewContext;
	}

	/** The probes are evaluated as heavily modified water bodies (PERLA's only case). */
	public void setHmwb(boolean hmwb) {
	}

	/** The taxa are XBIO taxa: their DV-Nr. is written with them (PERLA's only case). */
	public void setXbio() {
	}

	/** Writes the macrozoobenthos rows of the measured values to the file the user chooses (nothing on cancel). */
	public void export(ViewModel model, boolean selectFile) throws IOException, UserErrorException {
		Map<Object, String[]> probes = new LinkedHashMap<>();
		Map<String, Map<Object, Double>> taxa = new TreeMap<>();
		for (int row = 0; row < model.getRowCount(); row++) {
			Integer biok = ViewModels.getValueAt(model, row, "BIOKOMPONENTE_NR", Integer.class);
			if (biok == null) {
				biok = ViewModels.getValueAt(model, row, "M_BIOKOMPONENTE", Integer.class);
			}
			if (biok == null || (biok & BioConstants.MZB) == 0) {
				continue;
			}
			Object probNr = ViewModels.getValueAt(model, row, "PROB_NR");
			Date time = ViewModels.getValueAt(model, row, "TIME", Date.class);
			probes.putIfAbsent(probNr, new String[] { Objects.toString(ViewModels.getValueAt(model, row, "GCODE"), ""),
					time == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(time) });
			String taxon = Objects.toString(ViewModels.getValueAt(model, row, "DV_NR"), "") + ";" + Objects.toString(ViewModels.getValueAt(model, row, "DISPLAY_TAXON_NAME"), "");
			Double value = ViewModels.getValueAt(model, row, "MESSWERT", Double.class);
			taxa.computeIfAbsent(taxon, name -> new LinkedHashMap<>()).merge(probNr, value == null ? 0 : value, Double::sum);
		}
		if (probes.isEmpty()) {
			throw new UserErrorException("Die ausgewählten Proben enthalten keine Messwerte des Makrozoobenthos.");
		}
		String proposed = "Perlodes_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".csv";
		String file = FileTools.retrieveExportFileName(viewContext, proposed, CSV_FILE_FILTER);
		if (file == null) {
			return;
		}
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(Path.of(file), StandardCharsets.UTF_8))) {
			StringBuilder probe = new StringBuilder(";Probe");
			StringBuilder site = new StringBuilder(";Messstelle");
			StringBuilder date = new StringBuilder(";Datum");
			StringBuilder hmwbLine = new StringBuilder(";HMWB");
			probes.forEach((probNr, values) -> {
				probe.append(';').append(probNr);
				site.append(';').append(values[0]);
				date.append(';').append(values[1]);
				hmwbLine.append(";ja");
			});
			out.println(probe);
			out.println(site);
			out.println(date);
			out.println(hmwbLine);
			taxa.forEach((taxon, values) -> {
				StringBuilder line = new StringBuilder(taxon);
				probes.keySet().forEach(probNr -> line.append(';').append(values.containsKey(probNr) ? values.get(probNr) : ""));
				out.println(line);
			});
		}
	}

}
