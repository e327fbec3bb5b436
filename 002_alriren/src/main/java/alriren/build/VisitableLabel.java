package alriren.build;

import javax.xml.bind.annotation.XmlAttribute;

public class VisitableLabel implements Visitable {

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String text;

    @XmlAttribute
    private String icon;

    private ConstraintsType constraints;

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }

    public ConstraintsType getConstraints() {
        return constraints;
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }

}
