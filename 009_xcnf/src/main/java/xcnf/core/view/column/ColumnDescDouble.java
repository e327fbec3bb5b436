package xcnf.core.view.column;

/**
 * A column of Double values (DATA_TYPE "Double").
 */
public class ColumnDescDouble extends AbstractColumnDesc {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<?> getColumnClass() {
		return Double.class;
	}

}
