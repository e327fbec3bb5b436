/*
 * Holds one capability row on its way to XML. The setters fill private fields that are read back
 * only through their XmlAttribute and XmlElement annotations, and getElementName gives the tag
 * "columnCapability". profileNr is the one required attribute; the five other fields are optional
 * child elements, two Integer and three Boolean, so each can stay null.
 */
package xcnf.tools.view.changelog.serializer;

/**
 * A row of XCNF_COLUMN_CAP, the rights of one profile on a column.
 */
final class XcnfViewColumnCapabilityPojo implements XcnfPojo {

	@XmlAttribute(required = true)
	private Integer profileNr;
	@XmlElement
	private Integer editable;
	@XmlElement
	private Integer writable;
	@XmlElement
	private Boolean readable;
	@XmlElement
	private Boolean viewable;
	@XmlElement
	private Boolean notMultiEditable;

	/**
	 * The constructor is package-private, so only code in this package creates these rows.
	 */
	XcnfViewColumnCapabilityPojo() {
		super();
	}

	@Override
	public String getElementName() {
		return "columnCapability";
	}

	public void setProfileNr(Integer profileNr) {
		this.profileNr = profileNr;
	}

	public void setEditable(Integer editable) {
		this.editable = editable;
	}

	public void setWritable(Integer writable) {
		this.writable = writable;
	}

	public void setReadable(Boolean readable) {
		this.readable = readable;
	}

	public void setViewable(Boolean viewable) {
		this.viewable = viewable;
	}

	public void setNotMultiEditable(Boolean notMultiEditable) {
		this.notMultiEditable = notMultiEditable;
	}

}
