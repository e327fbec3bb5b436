package xcnf.tools.view.changelog.serializer;

import com.google.common.base.MoreObjects;

final class XcnfViewKeylistPojo implements XcnfPojo {

	/**
	 * on_demand is decoded like the other flags: 'x' becomes 1 and any other value passes through.
	 * sl_name is exposed as keylist_name and src_package as package_name so they line up with the
	 * fields. Ordering by name gives a repeatable order for the same data.
	 */
	final static String QUERY_XCNF_VIEW_KEYLIST_BY_NAME =
			"select sl_name keylist_name," //
					+ "DECODE(on_demand,'x',1,on_demand)on_demand," //
					+ "key_column," //
					+ "value_column," //
					+ "valid_column," //
					+ "src_package package_name" //
					+ " from xcnf_keylist where view_name=? order by sl_name";

	@XmlAttribute(required = true)
	private String keylistName;

	/**
	 * Stays null when the stored flag is null, rather than defaulting to false.
	 */
	@XmlElement
	private Boolean onDemand;

	@XmlElement
	private String keyColumn;

	@XmlElement
	private String valueColumn;

	@XmlElement
	private String validColumn;

	@XmlElement
	private String packageName;

	/**
	 * Default constructor
	 */
	XcnfViewKeylistPojo() {
		super();
	}

	/**
	 * @return the keylistName
	 */
	public String getKeylistName() {
		return keylistName;
	}

	/**
	 * @param keylistName
	 *            the keylistName to set
	 */
	public void setKeylistName(String keylistName) {
		this.keylistName = keylistName;
	}

	/**
	 * @return the onDemand
	 */
	public Boolean getOnDemand() {
		return onDemand;
	}

	/**
	 * @param onDemand
	 *            the onDemand to set
	 */
	public void setOnDemand(Boolean onDemand) {
		this.onDemand = onDemand;
	}

	/**
	 * @return the keyColumn
	 */
	public String getKeyColumn() {
		return keyColumn;
	}

	/**
	 * @param keyColumn
	 *            the keyColumn to set
	 */
	public void setKeyColumn(String keyColumn) {
		this.keyColumn = keyColumn;
	}

	/**
	 * @return the valueColumn
	 */
	public String getValueColumn() {
		return valueColumn;
	}

	/**
	 * @param valueColumn
	 *            the valueColumn to set
	 */
	public void setValueColumn(String valueColumn) {
		this.valueColumn = valueColumn;
	}

	/**
	 * @return the validColumn
	 */
	public String getValidColumn() {
		return validColumn;
	}

	/**
	 * @param validColumn
	 *            the validColumn to set
	 */
	public void setValidColumn(String validColumn) {
		this.validColumn = validColumn;
	}

	/**
	 * @return the packageName
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * @param packageName
	 *            the packageName to set
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/* (non-Javadoc)
	 * @see xcnf.tools.view.changelog.serializer.XcnfPojo#getElementName()
	 */
	@Override
	public String getElementName() {
		return "keylist";
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Only the required name attribute is shown.
		return MoreObjects.toStringHelper(this).add("keylistName", getKeylistName()).toString();
	}

}
