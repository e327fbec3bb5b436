/**
 * Binds every JAXB type in this package to one namespace with qualified elements.
 */
@XmlSchema(namespace = "https://www.vendor.example/xml/ns/XCNF", elementFormDefault = XmlNsForm.QUALIFIED)
package xcnf.tools.view.changelog;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
