package xcnf.core.view.column;

/**
 * A column of String values (DATA_TYPE "String").
 */
public class ColumnDescString extends AbstractColumnDesc {

	private static final long serialVersionUID = 1L;

	@Override
	public Class<?> getColumnClass() {
		return String.class;
	}

}
