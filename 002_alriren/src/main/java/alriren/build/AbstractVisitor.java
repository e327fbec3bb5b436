/*
 * Walks the visitable UI tree depth-first: each container visit hands its child list to the list
 * visitor, which calls accept on every element so it dispatches back to the matching visit
 * overload, passing the same data object down.
 */
package alriren.build;

import java.util.List;

public abstract class AbstractVisitor implements Visitor {

    protected Object visit(List<?> content, Object data) throws Exception {
        for (Object element : content) {
            // A null or non-visitable child stops the whole walk with a BuildException naming that
            // child.
            if (element instanceof Visitable) {
                ((Visitable) element).accept(this, data);
            } else {
                throw new BuildException(
                        "Unknown or unsupported entry element: " + ((null == element) ? "null" : element));
            }
        }
        return null;
    }

    @Override
    public Object visit(VisitableUi entry, Object data) throws Exception {
        visit(entry.getContent(), data);
        return null;
    }

    @Override
    public Object visit(VisitableView entry, Object data) throws Exception {
        visit(entry.getContent(), data);
        return null;
    }

    @Override
    public Object visit(VisitableMenubar entry, Object data) throws Exception {
        // A menubar's children are its menus, reached through getMenu rather than getContent.
        visit(entry.getMenu(), data);
        return null;
    }

    @Override
    public Object visit(VisitableMenu entry, Object data) throws Exception {
        visit(entry.getContent(), data);
        return null;
    }

    @Override
    public Object visit(VisitableToolbar entry, Object data) throws Exception {
        visit(entry.getContent(), data);
        return null;
    }

}
