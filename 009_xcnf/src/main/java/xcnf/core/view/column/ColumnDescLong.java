package xcnf.core.view.column;

/**
 * A column of Long values (DATA_TYPE "Long").
 */
public class ColumnDescLong extends AbstractColumnDesc {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<?> getColumnClass() {
		return Long.class;
	}

}
