package xcnf.tools.sql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;

import xcnf.core.parser.SqlColumnDesc;

/**
 * Column descriptions from JDBC metadata.
 */
public final class SqlColumnDescs {

  private SqlColumnDescs() {
  }

  /**
   * Describes the columns of a result set in their order (see {@link SqlColumnDesc#of}).
   */
  public static List<SqlColumnDesc> toColumnDescList(ResultSetMetaData metaData) throws SQLException {
    final List<SqlColumnDesc> result = new ArrayList<>();
    for (int column = 1; column <= metaData.getColumnCount(); column++) {
      result.add(SqlColumnDesc.of(metaData, column));
    }
    return result;
  }

  /**
   * Describes the table columns that {@link DatabaseMetaData#getColumns} finds; the names are
   * matched literally, not as patterns, and a null name matches any. The connection is taken like
   * JdbcTemplate takes it, so a running transaction's connection is used.
   */
  public static Collection<SqlColumnDesc> getColumnDescsFromDatabaseMetaData(DataSource dataSource, String catalog, String schema, String table, String column)
    throws SQLException {
    final Connection connection = DataSourceUtils.getConnection(dataSource);
    try {
      final DatabaseMetaData metaData = connection.getMetaData();
      final String escape = metaData.getSearchStringEscape();
      final List<SqlColumnDesc> result = new ArrayList<>();
      try (ResultSet columns = metaData.getColumns(catalog, literal(schema, escape), literal(table, escape), literal(column, escape))) {
        while (columns.next()) {
          final int size = columns.getInt("COLUMN_SIZE");
          final Integer sizeOrNull = columns.wasNull() ? null : size;
          final int scale = columns.getInt("DECIMAL_DIGITS");
          final SqlColumnDesc desc = new SqlColumnDesc(columns.getString("COLUMN_NAME"), columns.getInt("ORDINAL_POSITION"), columns.getInt("DATA_TYPE"), sizeOrNull,
            sizeOrNull, columns.wasNull() ? null : scale, columns.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls);
          desc.setColumnName(desc.getColumnAlias());
          desc.setSchemaName(columns.getString("TABLE_SCHEM"));
          desc.setTableName(columns.getString("TABLE_NAME"));
          result.add(desc);
        }
      }
      return result;
    } finally {
      DataSourceUtils.releaseConnection(connection, dataSource);
    }
  }

  private static String literal(String name, String escape) {
    if (name == null || escape == null || escape.isEmpty()) {
      return name;
    }
    return name.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
  }

}
