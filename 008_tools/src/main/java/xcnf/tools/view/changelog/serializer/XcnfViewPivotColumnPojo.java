/*
 * Holds one pivot column row on its way to XML, with the tag "pivotColumn". Identity and naming go
 * into attributes: id, columnName and columnType are required, while columnLabel and addColumnType
 * are optional. Display, sort and aggregation settings are optional child elements.
 */
package xcnf.tools.view.changelog.serializer;

/**
 * A row of XCNF_ZT_EE, a column of a pivot profile.
 */
final class XcnfViewPivotColumnPojo implements XcnfPojo {

	/**
	 * The three required attributes are always written, so every pivot column element carries its
	 * id, name and type.
	 */
	@XmlAttribute(required = true)
	private Integer id;
	@XmlAttribute(required = true)
	private String columnName;
	@XmlAttribute(required = true)
	private Integer columnType;
	/**
	 * These two attributes are optional, unlike the three above, so either can be null.
	 */
	@XmlAttribute
	private String columnLabel;
	@XmlAttribute
	private String addColumnType;
	/**
	 * valueType, excelType, alignment and labelAlignment are nullable integers, each written as
	 * its own element.
	 */
	@XmlElement
	private Integer valueType;
	@XmlElement
	private Integer excelType;
	@XmlElement
	private Integer alignment;
	@XmlElement
	private Integer labelAlignment;
	@XmlElement
	private String renderer;
	/**
	 * Rank, key, sort and nullFirst are independent nullable settings; none of them depends on
	 * another here.
	 */
	@XmlElement
	private Integer rank;
	@XmlElement
	private Boolean key;
	@XmlElement
	private Integer sort;
	@XmlElement
	private Boolean nullFirst;
	/**
	 * aggFunc and aggDisplay are plain elements, while the aggregation parameter that follows is
	 * free text written as CDATA.
	 */
	@XmlElement
	private String aggFunc;
	@XmlElement
	private Boolean aggDisplay;
	@XmlElement(cdata = true)
	private String aggParam;

	/**
	 * The constructor is package-private, so only code in this package creates these rows.
	 */
	XcnfViewPivotColumnPojo() {
		super();
	}

	@Override
	public String getElementName() {
		return "pivotColumn";
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void setColumnType(Integer columnType) {
		this.columnType = columnType;
	}

	public void setColumnLabel(String columnLabel) {
		this.columnLabel = columnLabel;
	}

	public void setAddColumnType(String addColumnType) {
		this.addColumnType = addColumnType;
	}

	public void setValueType(Integer valueType) {
		this.valueType = valueType;
	}

	public void setExcelType(Integer excelType) {
		this.excelType = excelType;
	}

	public void setAlignment(Integer alignment) {
		this.alignment = alignment;
	}

	public void setLabelAlignment(Integer labelAlignment) {
		this.labelAlignment = labelAlignment;
	}

	public void setRenderer(String renderer) {
		this.renderer = renderer;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public void setKey(Boolean key) {
		this.key = key;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public void setNullFirst(Boolean nullFirst) {
		this.nullFirst = nullFirst;
	}

	public void setAggFunc(String aggFunc) {
		this.aggFunc = aggFunc;
	}

	public void setAggDisplay(Boolean aggDisplay) {
		this.aggDisplay = aggDisplay;
	}

	public void setAggParam(String aggParam) {
		this.aggParam = aggParam;
	}

}
