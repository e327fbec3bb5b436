package xcnf.core.view.column;

/**
 * A text column filled from a list of values (DATA_TYPE "LovText").
 */
public class ColumnDescLovText extends ColumnDescString {

	private static final long serialVersionUID = 1L;

}
