package wfis.perla;

import java.util.Optional;

/**
 * What an order file (XDE) holds, read before it is imported: the export (order) number, the
 * PERLA version that wrote its PERLA data, whether the export is in the database already and
 * whether the file holds PERLA data at all (an order fresh from the FIS holds none).
 */
public final class ImportedExport {

	private final Long exportNr;
	private final String perlaVersion;
	private final boolean exportPresent;
	private final boolean perlaData;

	public ImportedExport(Long exportNr, String perlaVersion, boolean exportPresent, boolean perlaData) {
		this.exportNr = exportNr;
		this.perlaVersion = perlaVersion;
		this.exportPresent = exportPresent;
		this.perlaData = perlaData;
	}

	public Optional<Long> getImportedExportNr() {
		return Optional.ofNullable(exportNr);
	}

	public Optional<String> getImportedPerlaVersion() {
		return Optional.ofNullable(perlaVersion);
	}

	public boolean exportWasPresent() {
		return exportPresent;
	}

	public boolean xdeContainsPerlaData() {
		return perlaData;
	}

}
