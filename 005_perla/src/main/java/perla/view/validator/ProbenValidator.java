/*
 * Checks that samples with stored original measurements have a sampled area above zero. validate
 * runs validateRow on every row, joins all messages with newlines and, if there are any, sets
 * myMsg and returns 1; otherwise it returns 0. validateRow skips rows whose BEPROBTE_FLAECHE cell
 * is not editable or that have no PERLA_MESSWERT row with ORIGINAL set. buildErrorMessage names a
 * failing sample by GCODE plus its sampling point or section.
 */
package perla.view.validator;

import java.sql.SQLException;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import was.bio.BioAusws;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.validator.AbstractValidator;

public final class ProbenValidator extends AbstractValidator {

	@Override
	public int validate(final ViewModel model) {
		final String message = IntStream.range(0, model.getRowCount())
			.mapToObj(row -> validateRow(model, row))
			.filter(Optional::isPresent)
			.map(Optional::get)
			.collect(Collectors.joining("\n"));

		if (message.isBlank()) {
			return 0;
		}
		myMsg = "\n" + message;
		return 1;
	}

	private static Optional<String> validateRow(final ViewModel model, final int row) {
		try {
			if (!model.isCellEditable(row, ViewModels.findColumn(model, "BEPROBTE_FLAECHE"))
				|| SqlExecutor
					.selectOptionalValue(
						model.getViewContext(),
						"SELECT 1 FROM DUAL WHERE EXISTS (SELECT 1 FROM PERLA_MESSWERT MW WHERE MW.PROB_NR=? AND MW.ORIGINAL IS NOT NULL)",
						Integer.class,
						ViewModels.getValueAt(model, row, "PROB_NR")
					)
					.isEmpty()) {
				// Geprüft werden nur Proben mit bearbeitbarer Fläche und vorhandenen Original-Messwerten
				return Optional.empty();
			}
		} catch (final SQLException exc) {
			// A database error is not reported as a validation message; it ends validation with an
			// unchecked exception.
			throw new IllegalStateException(exc);
		}
		// An empty area counts as 0.0, so a missing value fails just like an explicit 0 or a
		// negative value.
		final double beprobtFlaeche = ViewModels.getOptionalValueAt(model, row, "BEPROBTE_FLAECHE", Double.class).orElse(0.0);
		if (beprobtFlaeche > 0) {
			return Optional.empty();
		}
		return Optional.of(buildErrorMessage(model, row));
	}

	private static String buildPnstMessagePart(final ViewModel model, final int row) {
		return BioAusws.isFliessgewaesserProbe(model, row)
			? "; Probestelle: " + ViewModels.getValueAt(model, row, "PNST")
			: "; Teilbereich: " + ViewModels.getValueAt(model, row, "TEILBEREICH");
	}

	private static String buildErrorMessage(final ViewModel model, final int row) {
		return "Mst-Code: "  + ViewModels.getValueAt(model, row, "GCODE")
			+ buildPnstMessagePart(model, row)
			+ ": Die beprobte Fläche [m²] darf nicht 0 sein";
	}
}
