package alriren.build;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * The JAXB registry of the descriptor model. Installed as the unmarshaller's object factory (see
 * {@link Util#loadUI}), its creators make the typed parts unmarshal as their Visitable classes.
 */
@XmlRegistry
public class ObjectFactory {

    @XmlElementDecl(name = "ui")
    public JAXBElement<VisitableUi> createUi(VisitableUi value) {
        return new JAXBElement<VisitableUi>(new QName("ui"), VisitableUi.class, value);
    }

    public BorderType createBorderType() {
        return new VisitableBorder();
    }

    public ConstraintsType createConstraintsType() {
        return new VisitableConstraints();
    }

    public LayoutType createLayoutType() {
        return new VisitableLayout();
    }

    public MenubarType createMenubarType() {
        return new VisitableMenubar();
    }

}
