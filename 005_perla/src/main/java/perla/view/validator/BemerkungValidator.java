/*
 * Requires a remark on every row of type "Sonstiges" (DOCUMENT_ANNOTATION_NR 7). Rows are checked
 * in order, and checking stops at the first offending row. That row's message, prefixed by a
 * newline, goes into myMsg and validate returns 1; otherwise it returns 0.
 */
package perla.view.validator;

import com.google.common.base.Strings;

import java.util.Optional;
import java.util.stream.IntStream;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.validator.AbstractValidator;

public final class BemerkungValidator extends AbstractValidator {

	private static final Integer DOCUMENT_ANNOTATION_SONSTIGES = 7;

	@Override
	public int validate(ViewModel model) {

		final Optional<String> message = IntStream.range(0, model.getRowCount())
				.mapToObj(row -> validateRow(model, row))
				.filter(Optional::isPresent)
				.map(Optional::get)
				.findFirst();

		if (message.isEmpty()) {
			return 0;
		}
		myMsg = "\n" + message.get();
		return 1;
	}

	private static Optional<String> validateRow(final ViewModel model, final int row) {
		final Integer documentAnnotationNr = ViewModels.getValueAtQuietly(model, row, "DOCUMENT_ANNOTATION_NR", Integer.class);
		final String bemerkung = ViewModels.getValueAtQuietly(model, row, "BEMERKUNG", String.class);

		// Strings.isNullOrEmpty treats only null and "" as empty, so a remark of only spaces
		// passes.
		if (Strings.isNullOrEmpty(bemerkung) && DOCUMENT_ANNOTATION_SONSTIGES.equals(documentAnnotationNr)) {
			return Optional.of("Die Bemerkung darf nicht leer sein, wenn der Typ \"Sonstiges\" ausgewählt wurde.");
		}
		return Optional.empty();
	}
}
