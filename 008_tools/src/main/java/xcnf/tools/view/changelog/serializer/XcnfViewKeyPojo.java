package xcnf.tools.view.changelog.serializer;

import com.google.common.base.MoreObjects;

final class XcnfViewKeyPojo implements XcnfPojo {

	/**
	 * The column aliases correspond to the fields below (TABLE_ALIAS to tableAlias, ID_KEY to
	 * idKey, and so on). Each DECODE turns the marker 'x' into 1 and passes any other stored
	 * value, including null, through unchanged. Rows come sorted by table alias, then result-set
	 * index.
	 */
	final static String QUERY_XCNF_VIEW_KEY_BY_NAME =
			"select TABLE_SYN TABLE_ALIAS," //
					+ "COLUMN_SYN COLUMN_ALIAS," //
					+ "DB_COLUMN," //
					+ "RS_INDEX," //
					+ "DECODE(ID_KEY,'x',1,ID_KEY)ID_KEY," //
					+ "DECODE(WRITE_KEY,'x',1,WRITE_KEY)WRITE_KEY" //
					+ " from XCNF_KEY where VIEW_NAME=? order by TABLE_SYN,RS_INDEX";

	@XmlAttribute(required = true)
	private String tableAlias;

	@XmlAttribute(required = true)
	private String columnAlias;

	@XmlElement
	private String dbColumn;

	@XmlElement
	private Integer rsIndex;

	/**
	 * Boxed, so a null flag stays distinct from false.
	 */
	@XmlElement
	private Boolean idKey;

	@XmlElement
	private Boolean writeKey;

	/**
	 * Default constructor
	 */
	XcnfViewKeyPojo() {
		super();
	}

	/* (non-Javadoc)
	 * @see xcnf.tools.view.changelog.serializer.XcnfPojo#getElementName()
	 */
	@Override
	public String getElementName() {
		return "key";
	}

	/**
	 * @return the tableAlias
	 */
	public String getTableAlias() {
		return tableAlias;
	}

	/**
	 * @param tableAlias
	 *            the tableAlias to set
	 */
	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}

	/**
	 * @return the columnAlias
	 */
	public String getColumnAlias() {
		return columnAlias;
	}

	/**
	 * @param columnAlias
	 *            the columnAlias to set
	 */
	public void setColumnAlias(String columnAlias) {
		this.columnAlias = columnAlias;
	}

	/**
	 * @return the dbColumn
	 */
	public String getDbColumn() {
		return dbColumn;
	}

	/**
	 * @param dbColumn
	 *            the dbColumn to set
	 */
	public void setDbColumn(String dbColumn) {
		this.dbColumn = dbColumn;
	}

	/**
	 * @return the rsIndex
	 */
	public Integer getRsIndex() {
		return rsIndex;
	}

	/**
	 * @param rsIndex
	 *            the rsIndex to set
	 */
	public void setRsIndex(Integer rsIndex) {
		this.rsIndex = rsIndex;
	}

	/**
	 * @return the idKey
	 */
	public Boolean getIdKey() {
		return idKey;
	}

	/**
	 * @param idKey
	 *            the idKey to set
	 */
	public void setIdKey(Boolean idKey) {
		this.idKey = idKey;
	}

	/**
	 * @return the writeKey
	 */
	public Boolean getWriteKey() {
		return writeKey;
	}

	/**
	 * @param writeKey
	 *            the writeKey to set
	 */
	public void setWriteKey(Boolean writeKey) {
		this.writeKey = writeKey;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Only the two required attributes appear, which is enough to identify a key.
		return MoreObjects.toStringHelper(this).add("tableAlias", tableAlias).add("columnAlias", columnAlias).toString();
	}

}
