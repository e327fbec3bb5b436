package xcnf.tools.view.changelog.serializer;

/**
 * A row read from an XCNF_* table and written as one element: its {@link XmlAttribute} fields as
 * attributes, then its {@link XmlElement} fields as child elements, in field order.
 */
interface XcnfPojo {

    String getElementName();
}
