/*
 * Holds one column row on its way to XML. The setters fill private fields that are read back only
 * through their XmlAttribute and XmlElement annotations, and getElementName gives the tag
 * "column". columnName is the only attribute and the only required field, and getColumnName is the
 * only getter. Every other field is an optional child element, and fields that carry free text or
 * expressions set cdata.
 */
package xcnf.tools.view.changelog.serializer;

/**
 * A row of XCNF_COLUMN; its capabilities are written inside it.
 */
final class XcnfViewColumnPojo implements XcnfPojo {

	/**
	 * The one attribute, and required, so the element always names its column even when every
	 * other field is null.
	 */
	@XmlAttribute(required = true)
	private String columnName;
	@XmlElement
	private String columnLabel;
	@XmlElement
	private String maskLabel;
	@XmlElement
	private String tableAlias;
	@XmlElement
	private String dbColumn;
	/**
	 * cdata is set on the SQL expression so that characters such as < and & can go into a CDATA
	 * section rather than being escaped.
	 */
	@XmlElement(cdata = true)
	private String columnExpression;
	/**
	 * All optional fields use boxed types, so a value that was never set stays null and cannot be
	 * mistaken for 0 or false.
	 */
	@XmlElement
	private Integer rsIndex;
	@XmlElement
	private String dataType;
	/**
	 * Each *Type field that takes parameters (data type, editor, init, update) has a cdata partner
	 * for them, since their text is free form.
	 */
	@XmlElement(cdata = true)
	private String typeParams;
	@XmlElement
	private String editorType;
	@XmlElement(cdata = true)
	private String editorParams;
	@XmlElement
	private String initType;
	@XmlElement(cdata = true)
	private String initParams;
	@XmlElement
	private String updateType;
	@XmlElement(cdata = true)
	private String updateParams;
	/**
	 * initSelect holds query text, so it is written as CDATA like the expression above.
	 */
	@XmlElement(cdata = true)
	private String initSelect;
	@XmlElement
	private Boolean selectEnabled;
	@XmlElement
	private Integer sqlType;
	/**
	 * Size, precision and scale are three separate nullable values, so any one of them can be left
	 * out on its own.
	 */
	@XmlElement
	private Integer dataSize;
	@XmlElement
	private Integer dataPrecision;
	@XmlElement
	private Integer dataScale;
	@XmlElement
	private Integer colourNr;
	@XmlElement
	private Integer alignNr;
	/**
	 * notNull and usrNotNull are separate flags, each written as its own element.
	 */
	@XmlElement
	private Boolean notNull;
	@XmlElement
	private Boolean usrNotNull;
	@XmlElement
	private Boolean hidden;
	@XmlElement
	private Boolean importable;
	/**
	 * Pane and position come in pairs, one for the mask and one for the select, and each of the
	 * four can be null on its own.
	 */
	@XmlElement
	private String maskPane;
	@XmlElement
	private Integer maskPosition;
	@XmlElement
	private String selectPane;
	@XmlElement
	private Integer selectPosition;
	/**
	 * The tooltip and the comments are free text written as CDATA.
	 */
	@XmlElement(cdata = true)
	private String tooltip;
	@XmlElement
	private String uri;
	@XmlElement(cdata = true)
	private String comments;

	/**
	 * The constructor is package-private, so only code in this package creates these rows.
	 */
	XcnfViewColumnPojo() {
		super();
	}

	@Override
	public String getElementName() {
		return "column";
	}

	/**
	 * Gives read access to the identifying attribute; every other field can only be set here.
	 */
	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void setColumnLabel(String columnLabel) {
		this.columnLabel = columnLabel;
	}

	public void setMaskLabel(String maskLabel) {
		this.maskLabel = maskLabel;
	}

	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}

	public void setDbColumn(String dbColumn) {
		this.dbColumn = dbColumn;
	}

	public void setColumnExpression(String columnExpression) {
		this.columnExpression = columnExpression;
	}

	public void setRsIndex(Integer rsIndex) {
		this.rsIndex = rsIndex;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setTypeParams(String typeParams) {
		this.typeParams = typeParams;
	}

	public void setEditorType(String editorType) {
		this.editorType = editorType;
	}

	public void setEditorParams(String editorParams) {
		this.editorParams = editorParams;
	}

	public void setInitType(String initType) {
		this.initType = initType;
	}

	public void setInitParams(String initParams) {
		this.initParams = initParams;
	}

	public void setUpdateType(String updateType) {
		this.updateType = updateType;
	}

	public void setUpdateParams(String updateParams) {
		this.updateParams = updateParams;
	}

	public void setInitSelect(String initSelect) {
		this.initSelect = initSelect;
	}

	public void setSelectEnabled(Boolean selectEnabled) {
		this.selectEnabled = selectEnabled;
	}

	public void setSqlType(Integer sqlType) {
		this.sqlType = sqlType;
	}

	public void setDataSize(Integer dataSize) {
		this.dataSize = dataSize;
	}

	public void setDataPrecision(Integer dataPrecision) {
		this.dataPrecision = dataPrecision;
	}

	public void setDataScale(Integer dataScale) {
		this.dataScale = dataScale;
	}

	public void setColourNr(Integer colourNr) {
		this.colourNr = colourNr;
	}

	public void setAlignNr(Integer alignNr) {
		this.alignNr = alignNr;
	}

	public void setNotNull(Boolean notNull) {
		this.notNull = notNull;
	}

	public void setUsrNotNull(Boolean usrNotNull) {
		this.usrNotNull = usrNotNull;
	}

	public void setHidden(Boolean hidden) {
		this.hidden = hidden;
	}

	public void setImportable(Boolean importable) {
		this.importable = importable;
	}

	public void setMaskPane(String maskPane) {
		this.maskPane = maskPane;
	}

	public void setMaskPosition(Integer maskPosition) {
		this.maskPosition = maskPosition;
	}

	public void setSelectPane(String selectPane) {
		this.selectPane = selectPane;
	}

	public void setSelectPosition(Integer selectPosition) {
		this.selectPosition = selectPosition;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

}
