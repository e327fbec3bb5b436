package xcnf.core.view.column;

import xcnf.core.context.ViewContext;

/**
 * Changes a column description after it is loaded and before a model is made of it.
 */
@FunctionalInterface
public interface ColumnDescModifier {

	void modify(ViewContext viewContext, AbstractColumnDesc columnDesc);

}
