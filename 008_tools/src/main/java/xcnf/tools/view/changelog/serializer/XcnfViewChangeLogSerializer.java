package xcnf.tools.view.changelog.serializer;

import java.io.IOException;

import javax.xml.bind.annotation.XmlSchema;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import xcnf.tools.view.changelog.ViewChangeLog;

/**
 * Base of the serializers that write the children of a change log's root element for a view. The
 * root element declares the change-log namespace as default namespace, so the children, written
 * without a namespace, belong to it as the schema requires.
 */
abstract class XcnfViewChangeLogSerializer {

    static final String ROOT_TAG = "viewChangeLog";
    static final String NAMESPACE = ViewChangeLog.class.getPackage().getAnnotation(XmlSchema.class).namespace();

    protected final XcnfSerializerContext serializerContext;
    protected final XMLStreamWriter xmlStreamWriter;

    XcnfViewChangeLogSerializer(XcnfSerializerContext serializerContext, XMLStreamWriter xmlStreamWriter) {
        this.serializerContext = serializerContext;
        this.xmlStreamWriter = xmlStreamWriter;
    }

    /** Writes the children of the change log for the view, named targetViewName in them. */
    protected abstract void serializeChangeLogChildren(String viewName, String targetViewName) throws IOException;

    /** Writes the document start and the root element; {@link #endChangeLog} closes them. */
    static void startChangeLog(XMLStreamWriter xmlStreamWriter) throws XMLStreamException {
        xmlStreamWriter.writeStartDocument("UTF-8", "1.0");
        xmlStreamWriter.writeStartElement(ROOT_TAG);
        xmlStreamWriter.writeDefaultNamespace(NAMESPACE);
    }

    static void endChangeLog(XMLStreamWriter xmlStreamWriter) throws XMLStreamException {
        xmlStreamWriter.writeEndElement();
        xmlStreamWriter.writeEndDocument();
        xmlStreamWriter.flush();
    }
}
