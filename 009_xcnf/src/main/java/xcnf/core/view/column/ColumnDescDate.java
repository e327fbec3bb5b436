package xcnf.core.view.column;

import java.util.Date;

/**
 * A column of date and time values (DATA_TYPE "Date").
 */
public class ColumnDescDate extends AbstractColumnDesc {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<?> getColumnClass() {
		return Date.class;
	}

}
