/*
 * Holds one table row on its way to XML, with the tag "table". All three fields are attributes,
 * and only tableName is required, so schema and alias can each be null.
 */
package xcnf.tools.view.changelog.serializer;

/**
 * A row of XCNF_TABLE, written as a table of the view.
 */
final class XcnfViewTablePojo implements XcnfPojo {

	@XmlAttribute(required = true)
	private String tableName;
	@XmlAttribute
	private String tableSchema;
	@XmlAttribute
	private String tableAlias;

	XcnfViewTablePojo() {
		super();
	}

	@Override
	public String getElementName() {
		return "table";
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setTableSchema(String tableSchema) {
		this.tableSchema = tableSchema;
	}

	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}

}
