package xcnf.core.parser;

/**
 * A table of a select query's from clause: schema, name and alias as the database catalog spells
 * them (unquoted names in upper case). The alias defaults to the table name.
 */
public class SqlTableDesc {

  private final String schemaName;
  private final String tableName;
  private final String tableAlias;

  /**
   * @param tableName
   *          null for a subquery
   * @param tableAlias
   *          null for the table name
   */
  public SqlTableDesc(String schemaName, String tableName, String tableAlias) {
    this.schemaName = schemaName;
    this.tableName = tableName;
    this.tableAlias = tableAlias != null ? tableAlias : tableName;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public String getTableName() {
    return tableName;
  }

  public String getTableAlias() {
    return tableAlias;
  }

}
