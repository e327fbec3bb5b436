/**
 * The UI descriptor model, bound by JAXB from the fields (no namespace, root element ui).
 */
@XmlAccessorType(XmlAccessType.FIELD)
package alriren.build;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
