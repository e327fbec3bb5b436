package alriren.build;

public class VisitableLayout extends LayoutType implements Visitable {

    @Override
    public Object accept(Visitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }

}
