package xcnf.core.parser;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * A column of a select query: its alias (the result set's column label, "*" for a {@code t.*}
 * item), where it comes from (column name, table alias, schema and table, or an expression) and
 * its JDBC type.
 */
public class SqlColumnDesc {

  private static final Pattern PLAIN_NAME = Pattern.compile("[\\p{L}_][\\p{L}\\p{N}_$#]*");

  private final String columnAlias;
  private final int columnIndex;
  private final int columnType;
  private final Integer size;
  private final Integer precision;
  private final Integer scale;
  private final boolean nullable;
  private String columnName;
  private String columnExpression;
  private String tableAlias;
  private String schemaName;
  private String tableName;

  /**
   * A column known from the query text only (no index, type OTHER, nullable).
   */
  public SqlColumnDesc(String columnAlias) {
    this(columnAlias, 0, Types.OTHER, null, null, null, true);
  }

  public SqlColumnDesc(String columnAlias, int columnIndex, int columnType, Integer size, Integer precision, Integer scale, boolean nullable) {
    this.columnAlias = columnAlias;
    this.columnIndex = columnIndex;
    this.columnType = columnType;
    this.size = size;
    this.precision = precision;
    this.scale = scale;
    this.nullable = nullable;
  }

  /**
   * Describes column {@code column} (1-based) of a result set. The label is the alias; the column
   * name is taken only if it is a plain name, since drivers name computed columns by their text.
   * A size or precision of 0 counts as unknown; the scale is kept for NUMERIC and DECIMAL only.
   */
  public static SqlColumnDesc of(ResultSetMetaData metaData, int column) throws SQLException {
    final int type = metaData.getColumnType(column);
    final int size = metaData.getColumnDisplaySize(column);
    final int precision = metaData.getPrecision(column);
    final boolean decimal = type == Types.NUMERIC || type == Types.DECIMAL;
    final SqlColumnDesc desc = new SqlColumnDesc(metaData.getColumnLabel(column), column, type, size > 0 ? size : null, precision > 0 ? precision : null,
      decimal && precision > 0 ? metaData.getScale(column) : null, metaData.isNullable(column) != ResultSetMetaData.columnNoNulls);
    final String name = metaData.getColumnName(column);
    if (name != null && PLAIN_NAME.matcher(name).matches()) {
      desc.setColumnName(name);
    }
    return desc;
  }

  public String getColumnAlias() {
    return columnAlias;
  }

  /**
   * Returns the 1-based index in the result set, 0 if unknown.
   */
  public int getColumnIndex() {
    return columnIndex;
  }

  /**
   * Returns the type as in {@link java.sql.Types}.
   */
  public int getColumnType() {
    return columnType;
  }

  public Optional<Integer> getSize() {
    return Optional.ofNullable(size);
  }

  public Optional<Integer> getPrecision() {
    return Optional.ofNullable(precision);
  }

  public Optional<Integer> getScale() {
    return Optional.ofNullable(scale);
  }

  public boolean isNullable() {
    return nullable;
  }

  /**
   * Returns the base column's name, null for an expression.
   */
  public String getColumnName() {
    return columnName;
  }

  public void setColumnName(String columnName) {
    this.columnName = columnName;
  }

  /**
   * Returns the text of a computed column, null for a plain column.
   */
  public String getColumnExpression() {
    return columnExpression;
  }

  public void setColumnExpression(String columnExpression) {
    this.columnExpression = columnExpression;
  }

  public String getTableAlias() {
    return tableAlias;
  }

  public void setTableAlias(String tableAlias) {
    this.tableAlias = tableAlias;
  }

  public String getSchemaName() {
    return schemaName;
  }

  public void setSchemaName(String schemaName) {
    this.schemaName = schemaName;
  }

  public String getTableName() {
    return tableName;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

}
