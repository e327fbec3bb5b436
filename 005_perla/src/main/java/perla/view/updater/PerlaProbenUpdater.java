/*
 * Recomputes and saves measurement values after sample rows are stored. Before the store,
 * updateBeforeStore records the indices of the modified rows in a field. After the store,
 * updateAfterStore reads PROB_NR and BIOK_NR for each recorded row, chooses a measurement view
 * from the BIOK_NR bits, updates every row of that view's base model, saves it and refreshes the
 * sample row. Both calls must run in this order on the same instance, because only the field links
 * them.
 */
package perla.view.updater;

import java.util.Optional;
import java.util.stream.IntStream;

import was.AbstractBioMwModel;
import was.bio.BioAusws;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.updater.UpdaterAdapter;
import xcnf.core.view.updater.UpdaterException;

public final class PerlaProbenUpdater extends UpdaterAdapter {

	/**
	 * Empty until the first updateBeforeStore call, so a store without that call changes nothing.
	 */
	private int[] modifiedRows = new int[0];

	@Override
	public void updateBeforeStore(final ViewModel model) throws UpdaterException {
		this.modifiedRows = IntStream.range(0, model.getRowCount())
				.filter(model::isModified)
				.toArray();
	}

	@Override
	public void updateAfterStore(final ViewModel model) throws UpdaterException {
		if (this.modifiedRows.length == 0) {
			return;
		}
		try {
			for (int modifiedRow : this.modifiedRows) {
				final Long probNr = ViewModels.getValueAt(model, modifiedRow, "PROB_NR", Long.class);
				final Integer bioKNr = ViewModels.getValueAt(model, modifiedRow, "BIOK_NR", Integer.class);

				final Optional<ViewModel> optionalMesswertModel = generateMesswertModel(
						model.getViewContext(),
						probNr,
						bioKNr
				);
				if (optionalMesswertModel.isPresent()) {
					final AbstractBioMwModel mwModel = (AbstractBioMwModel) optionalMesswertModel.get().getBaseModel();
					IntStream.range(0, mwModel.getRowCount())
							.forEach(mwModel::update);

					mwModel.save(false);
				}
				// The sample row is refreshed even when no measurement view applies or BIOK_NR is
				// null.
				model.refreshRow(modifiedRow);
			}
		} catch (final Exception exc) {
			throw new UpdaterException(exc, true);
		}
	}

	// Die Bits von BIOK_NR bestimmen, welche Messwert-Sicht neu berechnet wird
	private static Optional<ViewModel> generateMesswertModel(
			final ViewContext viewContext,
			final Long probNr,
			final Integer bioKNr) {
		if (bioKNr == null) {
			return Optional.empty();
		}
		// The bits are tested in order and the first match wins. For example, BIOK_NR 0x11 matches
		// the 0x01 bit and yields the MZB view, not PP.
		if ((bioKNr & 0x03) != 0) {
			return Optional.ofNullable(BioAusws.generateMwModelForProbe(viewContext, "PERLA_MESSWERT_EDIT_MZB", probNr));

		} else if ((bioKNr & 0x8c) != 0) {
			return Optional.ofNullable(BioAusws.generateMwModelForProbe(viewContext, "PERLA_MESSWERT_EDIT_POD", probNr));

		} else if ((bioKNr & 0x10) != 0) {
			return Optional.ofNullable(BioAusws.generateMwModelForProbe(viewContext, "PERLA_MESSWERT_EDIT_PP", probNr));

		} else if ((bioKNr & 0x20) != 0) {
			return Optional.ofNullable(BioAusws.generateMwModelForProbe(viewContext, "PERLA_MESSWERT_EDIT_ZP", probNr));
		}
		return Optional.empty();
	}
}
