/*
 * Adds nothing to the inherited change-set writing but the id, which is the target view name, a
 * hyphen and the string form of StandardSerializeOption.VIEW.
 */
package xcnf.tools.view.changelog.serializer;

import javax.xml.stream.XMLStreamWriter;

/**
 * Writes the change set "&lt;view&gt;-VIEW" with the view's description.
 */
final class XcnfViewDescriptionSerializer extends XcnfViewChangeSetSerializer {

    XcnfViewDescriptionSerializer(XcnfSerializerContext serializerContext, XMLStreamWriter xmlStreamWriter) {
        super(serializerContext, xmlStreamWriter);
    }

    @Override
    String getChangesetId(String targetViewName) {
        return targetViewName + '-' + StandardSerializeOption.VIEW;
    }
}
