package alriren.build;

import javax.xml.bind.annotation.XmlAttribute;

public class VisitableBlip implements Visitable {

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String tooltip;

    @XmlAttribute
    private String foreground;

    private ConstraintsType constraints;

    public String getName() {
        return name;
    }

    public String getTooltip() {
        return tooltip;
    }

    public String getForeground() {
        return foreground;
    }

    public ConstraintsType getConstraints() {
        return constraints;
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }

}
