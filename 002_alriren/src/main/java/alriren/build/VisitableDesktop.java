package alriren.build;

import javax.xml.bind.annotation.XmlAttribute;

public class VisitableDesktop implements Visitable {

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String background;

    private ConstraintsType constraints;

    public String getName() {
        return name;
    }

    public String getBackground() {
        return background;
    }

    public ConstraintsType getConstraints() {
        return constraints;
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }

}
