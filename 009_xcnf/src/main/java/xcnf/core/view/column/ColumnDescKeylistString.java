package xcnf.core.view.column;

/**
 * A column of String keys of a keylist (DATA_TYPE "KeylistString"); the keylist's name is the first word of
 * TYPE_PARAMS.
 */
public class ColumnDescKeylistString extends ColumnDescString {

	private static final long serialVersionUID = 1L;

	@Override
	public String getKeylistName() {
		return ColumnDescs.firstWordOf(getTypeParams());
	}

}
