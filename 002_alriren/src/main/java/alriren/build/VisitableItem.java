package alriren.build;

import javax.xml.bind.annotation.XmlAttribute;

public class VisitableItem implements Visitable {

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String action;

    @XmlAttribute
    private String icon;

    @XmlAttribute
    private String text;

    @XmlAttribute
    private String mnemonic;

    @XmlAttribute
    private String accelerator;

    public String getName() {
        return name;
    }

    public String getAction() {
        return action;
    }

    public String getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public String getAccelerator() {
        return accelerator;
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }

}
