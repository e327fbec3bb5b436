package alriren.build;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class VisitableMenu implements Visitable {

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String text;

    @XmlAttribute
    private String mnemonic;

    @XmlAttribute
    private String accelerator;

    @XmlAttribute
    private String icon;

    @XmlElements({
            @XmlElement(name = "item", type = VisitableItem.class),
            @XmlElement(name = "menu", type = VisitableMenu.class),
            @XmlElement(name = "separator", type = VisitableSeparator.class),
            @XmlElement(name = "label", type = VisitableLabel.class)})
    private List<Object> content = new ArrayList<Object>();

    public String getName() {
        return name;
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

    public String getIcon() {
        return icon;
    }

    public List<?> getContent() {
        return content;
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }

}
