package perla.analysis.phylib;

import xcnf.core.view.model.SequentialViewModel;
import xcnf.exportPackage.ExpKeyList;

public final class ExportFormRenderer extends ExpKeyList {

	@Override
	public String renderString(SequentialViewModel model, Object value, int columnIndex) {
		long val;
		// A missing form is rendered like any unlisted form, as 256.
		if (value == null) {
			val = 256L;
		} else {
			long form = ((Number) value).longValue();
			// only these forms are exported as they are, all others as 256
			val = (form == 8192L || form == 16384L || form == 262144L) ? form : 256L;
		}

		return super.renderString(model, val, columnIndex);
	}

}
