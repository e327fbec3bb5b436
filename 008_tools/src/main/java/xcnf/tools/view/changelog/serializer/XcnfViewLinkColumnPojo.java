package xcnf.tools.view.changelog.serializer;

import com.google.common.base.MoreObjects;

final class XcnfViewLinkColumnPojo implements XcnfPojo {

	/**
	 * Both parameters are needed, because the rows belong to one link of one master view. key_link
	 * maps 'x' to 1 and leaves other values as stored. Rows come sorted by detail column.
	 */
	final static String QUERY_XCNF_VIEW_LINK_COLUMN_BY_NAMES =
			"select detail_column,master_column,DECODE(key_link,'x',1,key_link)key_link" //
					+ " from xcnf_link_column where master_view=? and link_name=? order by detail_column";

	@XmlAttribute(required = true)
	private String detailColumn;

	/**
	 * Not marked required, unlike detailColumn.
	 */
	@XmlAttribute
	private String masterColumn;

	@XmlAttribute
	private Boolean keyLink;

	/**
	 * Default constructor
	 */
	XcnfViewLinkColumnPojo() {
		super();
	}

	/* (non-Javadoc)
	 * @see xcnf.tools.view.changelog.serializer.XcnfPojo#getElementName()
	 */
	@Override
	public String getElementName() {
		return "linkColumn";
	}

	/**
	 * @return the detailColumn
	 */
	public String getDetailColumn() {
		return detailColumn;
	}

	/**
	 * @param detailColumn
	 *            the detailColumn to set
	 */
	public void setDetailColumn(String detailColumn) {
		this.detailColumn = detailColumn;
	}

	/**
	 * @return the masterColumn
	 */
	public String getMasterColumn() {
		return masterColumn;
	}

	/**
	 * @param masterColumn
	 *            the masterColumn to set
	 */
	public void setMasterColumn(String masterColumn) {
		this.masterColumn = masterColumn;
	}

	/**
	 * @return the keyLink
	 */
	public Boolean getKeyLink() {
		return keyLink;
	}

	/**
	 * @param keyLink
	 *            the keyLink to set
	 */
	public void setKeyLink(Boolean keyLink) {
		this.keyLink = keyLink;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Lists all three fields, since the class has no others.
		return MoreObjects.toStringHelper(this)
				.add("detailColumn", getDetailColumn())
				.add("masterColumn", getMasterColumn())
				.add("keyLink", getKeyLink())
				.toString();
	}

}
