package alriren.build;

import javax.xml.bind.annotation.XmlAttribute;

public class VisitableAction implements Visitable {

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String method;

    @XmlAttribute
    private String args;

    @XmlAttribute(name = "class")
    private String clazz;

    public String getName() {
        return name;
    }

    public String getMethod() {
        return method;
    }

    public String getArgs() {
        return args;
    }

    public String getClazz() {
        return clazz;
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }

}
