package alriren.build;

public interface Visitor {

    Object visit(VisitableUi visitable, Object data) throws Exception;

    Object visit(VisitableView visitable, Object data) throws Exception;

    Object visit(VisitableMenubar visitable, Object data) throws Exception;

    Object visit(VisitableMenu visitable, Object data) throws Exception;

    Object visit(VisitableToolbar visitable, Object data) throws Exception;

    Object visit(VisitableProperty visitable, Object data) throws Exception;

    Object visit(VisitableModel visitable, Object data) throws Exception;

    Object visit(VisitableConstraints visitable, Object data) throws Exception;

    Object visit(VisitableBorder visitable, Object data) throws Exception;

    Object visit(VisitableAction visitable, Object data) throws Exception;

    Object visit(VisitableLayout visitable, Object data) throws Exception;

    Object visit(VisitableItem visitable, Object data) throws Exception;

    Object visit(VisitableDesktop visitable, Object data) throws Exception;

    Object visit(VisitableBlip visitable, Object data) throws Exception;

    Object visit(VisitableButton visitable, Object data) throws Exception;

    Object visit(VisitableLabel visitable, Object data) throws Exception;

    Object visit(VisitableSeparator visitable, Object data) throws Exception;

}
