package xcnf.core.view.column;

/**
 * A column of Integer keys of a keylist (DATA_TYPE "Keylist"); the keylist's name is the first word of
 * TYPE_PARAMS.
 */
public class ColumnDescKeylist extends ColumnDescInteger {

	private static final long serialVersionUID = 1L;

	@Override
	public String getKeylistName() {
		return ColumnDescs.firstWordOf(getTypeParams());
	}

}
