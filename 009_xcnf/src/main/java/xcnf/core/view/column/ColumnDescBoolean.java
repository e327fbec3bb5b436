package xcnf.core.view.column;

/**
 * A column of Boolean values (DATA_TYPE "Boolean").
 */
public class ColumnDescBoolean extends AbstractColumnDesc {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<?> getColumnClass() {
		return Boolean.class;
	}

}
