/*
 * Exports the rendered column's value joined by a slash to the TIME column in epoch milliseconds,
 * so P7 at 1000 ms gives P7/1000; without a time only the value is written.
 */
package perla.analysis.phylib;

import java.util.Date;
import java.util.Objects;

import xcnf.core.view.model.SequentialViewModel;
import xcnf.exportPackage.renderer.PlainExportRenderer;

public final class ExportProbIdRenderer extends PlainExportRenderer {

	private int timeIndex = -1;

	@Override
	public String renderString(SequentialViewModel model, Object value, int columnIndex) {
		if (value == null) {
			return "";
		}

		if (timeIndex == -1) {
			timeIndex = model.findColumn("TIME");
		}

		Object val = model.getValueAt(columnIndex);
		Date time = (Date) model.getValueAt(timeIndex);
		return Objects.toString(val) + ((time == null) ? "" : "/" + time.getTime());
	}

}
