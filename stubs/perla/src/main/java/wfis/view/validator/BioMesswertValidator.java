// Stand-in for wfis.view.validator.BioMesswertValidator of the WFIS view library PERLA uses (not
// part of this code base): checks the measured values (taxon rows) of a probe before they are
// stored.
package wfis.view.validator;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.validator.AbstractValidator;

public class BioMesswertValidator extends AbstractValidator {

	/** Refuses a changed row with a measured value but no dimension, or with a dimension but no value. */
	@Override
	public int validate(ViewModel model) {
		for (int row = 0; row < model.getRowCount(); row++) {
			if (!model.isModified(row)) {
				continue;
			}
			boolean value = ViewModels.getValueAt(model, row, "MESSWERT") != null || ViewModels.getValueAt(model, row, "ORIGINAL") != null;
			boolean dimension = ViewModels.getValueAt(model, row, "DIMENSION_NR") != null;
			if (value != dimension) {
				myMsg = "Zeile " + (row + 1) + " (" + ViewModels.getValueAt(model, row, "DISPLAY_TAXON_NAME") + "): "
						+ (value ? "Zum Messwert fehlt die Dimension." : "Zur Dimension fehlt der Messwert.");
				return 1;
			}
		}
		return 0;
	}

}
