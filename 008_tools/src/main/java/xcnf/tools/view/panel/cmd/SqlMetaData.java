package xcnf.tools.view.panel.cmd;

import com.google.common.base.Suppliers;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import xcnf.core.parser.SqlColumnDesc;
import xcnf.core.parser.SqlTableDesc;

/**
 * Meta data extracted from SQL store queries.
 */
final class SqlMetaData {

  /**
   * A map of the table aliases to the table descriptions.
   */
  Map<String, SqlTableDesc> tableNameToTableDescMap;

  /**
   * A map of the column aliases to the column descriptions.
   */
  Map<String, SqlColumnDesc> columnNameToColumnDescMap;

  /**
   * Returns a map of the column aliases to the column descriptions.
   *
   * @return a map of the column aliases to the column descriptions
   */
  final Map<String, SqlColumnDesc> getColumnNameToColumnDescMap() {
    return columnNameToColumnDescMap;
  }

  /**
   * Computed once, on first use, sorted by ascending column index and unmodifiable. The map must
   * be set before the first call, and later changes to it are not reflected.
   */
  private final Supplier<List<SqlColumnDesc>> columnDescsSupplier = Suppliers.memoize(() -> getColumnNameToColumnDescMap().values().stream()
    .sorted((c1, c2) -> c1.getColumnIndex() < c2.getColumnIndex() ? -1 : 1).collect(Collectors.toUnmodifiableList()));

  /**
   * Returns a list of the column descriptions.
   *
   * @return a list of the column descriptions
   */
  final List<SqlColumnDesc> getColumnDescs() {
    return columnDescsSupplier.get();
  }

}
