/*
 * NewTaxonModel whose row updates use updateZooPlanktonLimno and which clears DIMENSION_NR when
 * FORM_NR changes to 16 from another set value.
 */
package perla.view.model;

import xcnf.core.view.model.ViewModels;

public class NewZpTaxonModel extends NewTaxonModel {

	private static final long serialVersionUID = 1L;

	@Override
	protected void updateZooPlankton(int row) {
		updateZooPlanktonLimno(this, row);
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// The old form is read before the store, since afterwards it can no longer be compared;
		// setting 16 on an empty form keeps the dimension.
		final Number oldFormNrValue = ViewModels.getValueAt(this, rowIndex, "FORM_NR", Number.class);
		super.setValueAt(aValue, rowIndex, columnIndex);

		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "FORM_NR")) {
			Number formNrValue = ViewModels.getValueAt(this, rowIndex, "FORM_NR", Number.class);
			if (formNrValue == null) {
				return;
			}
			if (formNrValue.intValue() == 16 && oldFormNrValue != null
					&& oldFormNrValue.intValue() != formNrValue.intValue()) {
				ViewModels.setValueAt(this, null, rowIndex, "DIMENSION_NR");
				fireTableRowsUpdated(rowIndex, rowIndex);
			}
		}
	}

}
