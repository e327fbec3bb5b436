package alriren.build;

public class VisitableMenubar extends MenubarType implements Visitable {

    @Override
    public Object accept(Visitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }

}
