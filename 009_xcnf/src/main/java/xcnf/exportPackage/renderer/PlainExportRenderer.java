package xcnf.exportPackage.renderer;

import java.util.Objects;

import xcnf.core.view.model.SequentialViewModel;

/**
 * Renders a cell of an exported row as text: the value as it is. Subclasses render other text.
 */
public class PlainExportRenderer {

	/** The text written for the value of the column in the model's current row. */
	public String renderString(SequentialViewModel model, Object value, int columnIndex) {
		return Objects.toString(value, "");
	}

	/** Whether the text is written as a number. */
	public boolean isNumber() {
		return false;
	}

}
