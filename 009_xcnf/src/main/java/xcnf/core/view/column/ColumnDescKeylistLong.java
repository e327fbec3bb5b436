package xcnf.core.view.column;

/**
 * A column of Long keys of a keylist (DATA_TYPE "KeylistLong"); the keylist's name is the first word of
 * TYPE_PARAMS.
 */
public class ColumnDescKeylistLong extends ColumnDescLong {

	private static final long serialVersionUID = 1L;

	@Override
	public String getKeylistName() {
		return ColumnDescs.firstWordOf(getTypeParams());
	}

}
