package alriren.build;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public class VisitableView implements Visitable {

    @XmlAttribute
    private String name;

    @XmlAttribute
    private String title;

    @XmlAttribute
    private String width;

    @XmlAttribute
    private String height;

    @XmlAttribute
    private String resizable;

    @XmlAttribute
    private String icon;

    private ConstraintsType constraints;

    private LayoutType layout;

    private MenubarType menubar;

    @XmlElements({
            @XmlElement(name = "view", type = VisitableView.class),
            @XmlElement(name = "toolbar", type = VisitableToolbar.class),
            @XmlElement(name = "desktop", type = VisitableDesktop.class),
            @XmlElement(name = "blip", type = VisitableBlip.class),
            @XmlElement(name = "button", type = VisitableButton.class),
            @XmlElement(name = "label", type = VisitableLabel.class),
            @XmlElement(name = "separator", type = VisitableSeparator.class)})
    private List<Object> content = new ArrayList<Object>();

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getResizable() {
        return resizable;
    }

    public String getIcon() {
        return icon;
    }

    public ConstraintsType getConstraints() {
        return constraints;
    }

    public LayoutType getLayout() {
        return layout;
    }

    public MenubarType getMenubar() {
        return menubar;
    }

    public List<?> getContent() {
        return content;
    }

    @Override
    public Object accept(Visitor visitor, Object data) throws Exception {
        return visitor.visit(this, data);
    }

}
