package alriren.build;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class VisitableToolbar implements Visitable {

    @XmlAttribute
    private String name;

    private ConstraintsType constraints;

    @XmlElements({
            @XmlElement(name = "button", type = VisitableButton.class),
            @XmlElement(name = "label", type = VisitableLabel.class),
            @XmlElement(name = "separator", type = VisitableSeparator.class)})
    private List<Object> content = new ArrayList<Object>();

    public String getName() {
        return name;
    }

    public ConstraintsType getConstraints() {
        return constraints;
    }

    public List<?> getContent() {
        return content;
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }

}
