package alriren.build;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class MenubarType {

    @XmlAttribute
    private String name;

    @XmlElement(name = "menu", type = VisitableMenu.class)
    private List<Object> menu = new ArrayList<Object>();

    public String getName() {
        return name;
    }

    public List<?> getMenu() {
        return menu;
    }

}
