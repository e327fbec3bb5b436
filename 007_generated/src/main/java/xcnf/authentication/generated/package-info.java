/**
 * Places the package's schema types and elements in the namespace urn:xcnf:auth:1.0.
 */
@javax.xml.bind.annotation.XmlSchema(namespace = "urn:xcnf:auth:1.0")
package xcnf.authentication.generated;
