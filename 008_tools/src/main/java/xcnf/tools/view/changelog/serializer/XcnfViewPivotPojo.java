/*
 * Holds one pivot profile row on its way to XML, with the tag "pivot". profileName and owner are
 * the required attributes and the only fields with getters. renderer and sortAll are optional
 * child elements.
 */
package xcnf.tools.view.changelog.serializer;

/**
 * A row of XCNF_EE, a pivot profile of an owner; its columns are written inside it.
 */
final class XcnfViewPivotPojo implements XcnfPojo {

	@XmlAttribute(required = true)
	private String profileName;
	@XmlAttribute(required = true)
	private Integer owner;
	@XmlElement
	private String renderer;
	@XmlElement
	private Boolean sortAll;

	XcnfViewPivotPojo() {
		super();
	}

	@Override
	public String getElementName() {
		return "pivot";
	}

	/**
	 * Gives read access to the profile name, one of the two required attributes that identify the
	 * profile.
	 */
	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	/**
	 * Gives read access to the owner, the other required attribute.
	 */
	public Integer getOwner() {
		return owner;
	}

	public void setOwner(Integer owner) {
		this.owner = owner;
	}

	public void setRenderer(String renderer) {
		this.renderer = renderer;
	}

	public void setSortAll(Boolean sortAll) {
		this.sortAll = sortAll;
	}

}
