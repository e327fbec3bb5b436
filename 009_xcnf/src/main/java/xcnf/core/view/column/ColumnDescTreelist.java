package xcnf.core.view.column;

/**
 * A column of Integer keys of a keylist shown as a tree (DATA_TYPE "Treelist").
 */
public class ColumnDescTreelist extends ColumnDescKeylist {

	private static final long serialVersionUID = 1L;

}
