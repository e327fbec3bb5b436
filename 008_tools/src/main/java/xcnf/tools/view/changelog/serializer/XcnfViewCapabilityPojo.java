/*
 * Holds one XCNF_VIEW_CAP row for output as a capability element. profileNr becomes a required
 * attribute, then the rights flags and usrWhere become child elements in field order, as XcnfPojo
 * requires, so reordering fields changes the written XML. The setters let the reading code fill
 * each column.
 */
package xcnf.tools.view.changelog.serializer;

/**
 * A row of XCNF_VIEW_CAP, the rights of one profile on the view.
 */
final class XcnfViewCapabilityPojo implements XcnfPojo {

	/**
	 * The only attribute, and marked required, so every capability element carries the profile it
	 * grants rights to.
	 */
	@XmlAttribute(required = true)
	private Integer profileNr;
	/**
	 * Boolean wrappers rather than primitives, so a column left unset stays null instead of
	 * turning into false.
	 */
	@XmlElement
	private Boolean viewable;
	@XmlElement
	private Boolean editable;
	@XmlElement
	private Boolean admin;
	@XmlElement
	private Boolean privileged;
	@XmlElement
	private Boolean insert;
	@XmlElement
	private Boolean update;
	@XmlElement
	private Boolean delete;
	/**
	 * "import" is a Java keyword and cannot be a field name, so the element name is given
	 * explicitly.
	 */
	@XmlElement(name = "import")
	private Boolean imp;
	@XmlElement
	private Boolean export;
	@XmlElement
	private Boolean select;
	@XmlElement
	private Boolean configTable;
	@XmlElement
	private Boolean configFilter;
	@XmlElement
	private Boolean configMask;
	@XmlElement
	private Boolean ignoreAccessControl;
	@XmlElement
	private Boolean layout;
	/**
	 * Written as CDATA, so the characters of a where clause such as < and & need no escaping.
	 */
	@XmlElement(cdata = true)
	private String usrWhere;

	/**
	 * Package-private, so only code in this package creates capability rows.
	 */
	XcnfViewCapabilityPojo() {
		super();
	}

	@Override
	public String getElementName() {
		return "capability";
	}

	public void setProfileNr(Integer profileNr) {
		this.profileNr = profileNr;
	}

	public void setViewable(Boolean viewable) {
		this.viewable = viewable;
	}

	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

	public void setAdmin(Boolean admin) {
		this.admin = admin;
	}

	public void setPrivileged(Boolean privileged) {
		this.privileged = privileged;
	}

	public void setInsert(Boolean insert) {
		this.insert = insert;
	}

	public void setUpdate(Boolean update) {
		this.update = update;
	}

	public void setDelete(Boolean delete) {
		this.delete = delete;
	}

	public void setImp(Boolean imp) {
		this.imp = imp;
	}

	public void setExport(Boolean export) {
		this.export = export;
	}

	public void setSelect(Boolean select) {
		this.select = select;
	}

	public void setConfigTable(Boolean configTable) {
		this.configTable = configTable;
	}

	public void setConfigFilter(Boolean configFilter) {
		this.configFilter = configFilter;
	}

	public void setConfigMask(Boolean configMask) {
		this.configMask = configMask;
	}

	public void setIgnoreAccessControl(Boolean ignoreAccessControl) {
		this.ignoreAccessControl = ignoreAccessControl;
	}

	public void setLayout(Boolean layout) {
		this.layout = layout;
	}

	public void setUsrWhere(String usrWhere) {
		this.usrWhere = usrWhere;
	}

}
