/*
 * Holds one property row on its way to XML, with the tag "property". propertyName is the one
 * required attribute. The type, the CDATA value and the dynamic flag are optional child elements.
 */
package xcnf.tools.view.changelog.serializer;

/**
 * A row of XCNF_PROPERTY, its value joined from V1..V5.
 */
final class XcnfViewPropertyPojo implements XcnfPojo {

	@XmlAttribute(required = true)
	private String propertyName;
	@XmlElement
	private String propertyType;
	/**
	 * The value is written as CDATA, so its text can contain markup characters without being
	 * escaped.
	 */
	@XmlElement(cdata = true)
	private String value;
	@XmlElement
	private Boolean dynamic;

	XcnfViewPropertyPojo() {
		super();
	}

	@Override
	public String getElementName() {
		return "property";
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDynamic(Boolean dynamic) {
		this.dynamic = dynamic;
	}

}
