/*
 * Holds one parameter row on its way to XML. getElementName gives the tag "parameter". The name,
 * context and profile number are all required attributes, and the four value fields are optional
 * CDATA child elements.
 */
package xcnf.tools.view.changelog.serializer;

/**
 * A row of XCNF_PARAMETER.
 */
final class XcnfViewParameterPojo implements XcnfPojo {

	/**
	 * Three required attributes, so each parameter element carries its name, context and profile
	 * even when every value is null.
	 */
	@XmlAttribute(required = true)
	private String parameterName;
	@XmlAttribute(required = true)
	private String context;
	@XmlAttribute(required = true)
	private Integer profileNr;
	/**
	 * value to value4 are each written as CDATA and each can be null on its own.
	 */
	@XmlElement(cdata = true)
	private String value;
	@XmlElement(cdata = true)
	private String value2;
	@XmlElement(cdata = true)
	private String value3;
	@XmlElement(cdata = true)
	private String value4;

	XcnfViewParameterPojo() {
		super();
	}

	@Override
	public String getElementName() {
		return "parameter";
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public void setProfileNr(Integer profileNr) {
		this.profileNr = profileNr;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public void setValue3(String value3) {
		this.value3 = value3;
	}

	public void setValue4(String value4) {
		this.value4 = value4;
	}

}
