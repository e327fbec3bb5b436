package xcnf.core.view.column;

import java.io.Serializable;

/**
 * A field a LOV (list of values) fills: the column of the LOV view whose value goes into a column
 * of the edited view.
 */
public class LovField implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String lovColumn;
	private final String column;

	public LovField(String lovColumn, String column) {
		this.lovColumn = lovColumn;
		this.column = column;
	}

	public String getLovColumn() {
		return lovColumn;
	}

	public String getColumn() {
		return column;
	}

}
