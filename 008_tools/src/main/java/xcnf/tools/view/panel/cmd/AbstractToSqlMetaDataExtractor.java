package xcnf.tools.view.panel.cmd;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.core.ResultSetExtractor;

/**
 * Extracts the {@link SqlMetaData} of a query from the metadata of the result set of its no-data
 * select.
 */
abstract class AbstractToSqlMetaDataExtractor implements ResultSetExtractor<SqlMetaData> {

  protected final DataSource dataSource;
  protected final Query query;

  protected AbstractToSqlMetaDataExtractor(DataSource dataSource, Query query) {
    this.dataSource = dataSource;
    this.query = query;
  }

  @Override
  public final SqlMetaData extractData(ResultSet resultSet) throws SQLException {
    return extractData(resultSet.getMetaData());
  }

  protected abstract SqlMetaData extractData(ResultSetMetaData resultSetMetaData) throws SQLException;

}
