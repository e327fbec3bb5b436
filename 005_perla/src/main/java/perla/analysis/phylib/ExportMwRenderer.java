/*
 * Exports a measured value as numeric text, except that rows whose DIMENSION_NR is 14 export their
 * PROZENT column instead, empty when that is null. Both column positions are looked up by name
 * once and then cached.
 */
package perla.analysis.phylib;

import java.util.Objects;

import xcnf.core.view.model.SequentialViewModel;
import xcnf.exportPackage.renderer.PlainExportRenderer;

public final class ExportMwRenderer extends PlainExportRenderer {

	private int dimIndex = -1;
	private int prozentIndex = -1;

	@Override
	public boolean isNumber() {
		return true;
	}

	@Override
	public String renderString(SequentialViewModel model, Object value, int columnIndex) {
		if (value == null) {
			return "";
		}

		// -1 marks an index not yet looked up; the cached index assumes every model rendered has
		// the same columns.
		if (dimIndex == -1) {
			dimIndex = model.findColumn("DIMENSION_NR");
		}

		Integer dim = (Integer) model.getValueAt(dimIndex);
		// for dimension 14 the PROZENT column is exported instead of the value
		if (dim != null && dim == 14) {
			if (prozentIndex == -1) {
				prozentIndex = model.findColumn("PROZENT");
			}
			return Objects.toString(model.getValueAt(prozentIndex), "");
		}

		return value.toString();
	}

}
