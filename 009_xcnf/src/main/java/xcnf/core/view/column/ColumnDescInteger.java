package xcnf.core.view.column;

/**
 * A column of Integer values (DATA_TYPE "Integer").
 */
public class ColumnDescInteger extends AbstractColumnDesc {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<?> getColumnClass() {
		return Integer.class;
	}

}
