package alriren.build;

public class VisitableConstraints extends ConstraintsType implements Visitable {

    @Override
    public Object accept(Visitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }

}
