package perla.analysis.phylib;

import xcnf.core.view.model.SequentialViewModel;
import xcnf.exportPackage.ExpKeyList;

/**
 * Renders dimension keys through the inherited key list, remapping one dimension before the
 * lookup.
 */
public final class ExportDimRenderer extends ExpKeyList {

	@Override
	public String renderString(SequentialViewModel model, Object value, int columnIndex) {
		Integer dimNr = (Integer) value;
		// dimension 14 is exported as dimension 13; an empty dimension stays empty
		return super.renderString(model, dimNr != null && dimNr == 14 ? 13 : value, columnIndex);
	}

}
