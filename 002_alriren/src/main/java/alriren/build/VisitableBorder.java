package alriren.build;

public class VisitableBorder extends BorderType implements Visitable {

    @Override
    public Object accept(Visitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }

}
