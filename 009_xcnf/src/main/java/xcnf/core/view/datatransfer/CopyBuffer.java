package xcnf.core.view.datatransfer;

import xcnf.core.view.table.ExtendedTableModelAdapter;

/**
 * Copied rows of one source (a view, a GIS layer) under the tag naming it.
 */
public class CopyBuffer {

	private final String tag;
	private final ExtendedTableModelAdapter model;

	public CopyBuffer(String tag, ExtendedTableModelAdapter model) {
		this.tag = tag;
		this.model = model;
	}

	public String getTag() {
		return tag;
	}

	public ExtendedTableModelAdapter getModel() {
		return model;
	}

}
