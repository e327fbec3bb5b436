package wfis.perla;

import java.util.Locale;

import xcnf.core.context.ViewContext;
import xcnf.core.view.xde.export.ExportConfig;

/**
 * The layout of an order file (XDE zip): the order as the FIS exports it (the export row with its
 * orders and sites) in the folder {@code fis_<state>}, the data PERLA collected for it (samplings
 * with their probes) in the folder {@code perla_<state>}. A file of another state has neither
 * folder of the login user's state.
 */
public final class DataTransfers {

	static final String EXPORT_VIEW = "PERLA_EXPORT";

	static final String PROBENAHME_VIEW = "PERLA_PROBENAHME";

	private DataTransfers() {
	}

	public static String getPerlaExportFolderFor(ViewContext viewContext) {
		return perlaFolder(Variants.getVariantFor(viewContext));
	}

	public static String getFisExportFolderFor(ViewContext viewContext) {
		return fisFolder(Variants.getVariantFor(viewContext));
	}

	/** What goes along with an export row: its orders and sites. */
	public static ExportConfig createExportConfig() {
		return new ExportConfig(EXPORT_VIEW).addLinks(new ExportConfig("PERLA_AUFTRAG"), new ExportConfig("PERLA_MST"));
	}

	static String perlaFolder(Variants.Variant variant) {
		return "perla_" + variant.name().toLowerCase(Locale.ROOT);
	}

	static String fisFolder(Variants.Variant variant) {
		return "fis_" + variant.name().toLowerCase(Locale.ROOT);
	}

}
