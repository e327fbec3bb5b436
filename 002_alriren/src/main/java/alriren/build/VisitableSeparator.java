package alriren.build;

import javax.xml.bind.annotation.XmlAttribute;

public class VisitableSeparator implements Visitable {

    @XmlAttribute
    private String name;

    public String getName() {
        return name;
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }

}
