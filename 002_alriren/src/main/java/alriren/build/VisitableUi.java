package alriren.build;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class VisitableUi implements Visitable {

    @XmlAttribute
    private String lookandfeel;

    @XmlElements({
            @XmlElement(name = "property", type = VisitableProperty.class),
            @XmlElement(name = "model", type = VisitableModel.class),
            @XmlElement(name = "action", type = VisitableAction.class),
            @XmlElement(name = "view", type = VisitableView.class)})
    private List<Object> content = new ArrayList<Object>();

    public String getLookandfeel() {
        return lookandfeel;
    }

    public List<?> getContent() {
        return content;
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }

}
