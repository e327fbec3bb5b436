package alriren.build;

import javax.xml.bind.annotation.XmlAttribute;

public class VisitableButton implements Visitable {

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String action;

    @XmlAttribute
    private String icon;

    @XmlAttribute
    private String rolloverIcon;

    @XmlAttribute
    private String text;

    @XmlAttribute
    private String tooltip;

    private ConstraintsType constraints;

    public String getName() {
        return name;
    }

    public String getAction() {
        return action;
    }

    public String getIcon() {
        return icon;
    }

    public String getRolloverIcon() {
        return rolloverIcon;
    }

    public String getText() {
        return text;
    }

    public String getTooltip() {
        return tooltip;
    }

    public ConstraintsType getConstraints() {
        return constraints;
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }

}
