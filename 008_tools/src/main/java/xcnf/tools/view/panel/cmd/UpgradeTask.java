/*
 * Rebuilds one view's configuration rows in XCNF_KEY, XCNF_TABLE, XCNF_COLUMN and XCNF_COLUMN_CAP
 * from metadata extracted from the view's query, then builds a compact view-keys string from the
 * rows just written. The upgrade method runs the steps in a fixed order, because later steps read
 * what earlier ones stored: key rows get their table alias and result-set index first, table and
 * column rows are rebuilt next, and the view keys are assembled last. Column statements are
 * generated once from static column descriptors and memoized. Any SQLException is wrapped in an
 * UpgradeException.
 */
package xcnf.tools.view.panel.cmd;

import com.google.common.base.Suppliers;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import xcnf.core.Profile;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.jdbc.query.ColumnMapper;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.core.parser.SqlColumnDesc;
import xcnf.core.parser.SqlTableDesc;

/**
 * Concrete upgrade that pairs a ToSqlMetaDataExtractor for the view's query with the step sequence
 * below.
 */
final class UpgradeTask extends AbstractUpgradeTask {
    private static final Table XCNF_COLUMN_TABLE = Table.dualBackedSourceOf("xcnf_column");
    /**
     * Value columns first, then VIEW_NAME and COLUMN_NAME last; upgradeXcnfColumnArgsOf and
     * upgradeXcnfColumnKeyArgsOf add their arguments in exactly this order, so reordering entries
     * here requires reordering there.
     */
    private static final xcnf.core.jdbc.query.Column[] XCNF_COLUMN_COLUMNS_TO_UPGRADE = new xcnf.core.jdbc.query.Column[] {
            xcnf.core.jdbc.query.Column.of(XCNF_COLUMN_TABLE, "TABLE_SYN"),
            xcnf.core.jdbc.query.Column.of(XCNF_COLUMN_TABLE, "DB_COLUMN"),
            xcnf.core.jdbc.query.Column.of(XCNF_COLUMN_TABLE, "COLUMN_EXPRESSION"),
            xcnf.core.jdbc.query.Column.of(XCNF_COLUMN_TABLE, "RS_INDEX"),
            xcnf.core.jdbc.query.Column.builder(XCNF_COLUMN_TABLE, "DATA_TYPE").qualify()
                    .mapper(ColumnMapper.Scope.UPDATE, column -> "DATA_TYPE=nvl2(DATA_TYPE,DATA_TYPE,?)")
                    .mapper(ColumnMapper.Scope.MERGE_UPDATE, column -> "d.DATA_TYPE=nvl(d.DATA_TYPE,s.DATA_TYPE)")
                    .build(),
            xcnf.core.jdbc.query.Column.of(XCNF_COLUMN_TABLE, "SQL_TYPE"),
            xcnf.core.jdbc.query.Column.of(XCNF_COLUMN_TABLE, "DATA_SIZE"),
            xcnf.core.jdbc.query.Column.of(XCNF_COLUMN_TABLE, "DATA_PRECISION"),
            xcnf.core.jdbc.query.Column.of(XCNF_COLUMN_TABLE, "DATA_SCALE"),
            xcnf.core.jdbc.query.Column.of(XCNF_COLUMN_TABLE, "NOT_NULL"),
            xcnf.core.jdbc.query.Column.of(XCNF_COLUMN_TABLE, "VIEW_NAME", null, true),
            xcnf.core.jdbc.query.Column.of(XCNF_COLUMN_TABLE, "COLUMN_NAME", null, true)
    };
    private static final Table XCNF_COLUMN_CAP_TABLE = Table.dualBackedSourceOf("xcnf_column_cap");
    /**
     * Four capability flags followed by PROFILE_NR, VIEW_NAME and COLUMN_NAME, the same order used
     * by upgradeXcnfColumnAccessArgsOf and upgradeXcnfColumnAccessKeyArgsOf.
     */
    private static final xcnf.core.jdbc.query.Column[] XCNF_COLUMN_CAP_COLUMNS_TO_UPGRADE = new xcnf.core.jdbc.query.Column[] {
            xcnf.core.jdbc.query.Column.of(XCNF_COLUMN_CAP_TABLE, "READABLE"),
            xcnf.core.jdbc.query.Column.of(XCNF_COLUMN_CAP_TABLE, "VIEWABLE"),
            xcnf.core.jdbc.query.Column.of(XCNF_COLUMN_CAP_TABLE, "EDITABLE"),
            xcnf.core.jdbc.query.Column.of(XCNF_COLUMN_CAP_TABLE, "WRITEABLE"),
            xcnf.core.jdbc.query.Column.of(XCNF_COLUMN_CAP_TABLE, "PROFILE_NR", null, true),
            xcnf.core.jdbc.query.Column.of(XCNF_COLUMN_CAP_TABLE, "VIEW_NAME", null, true),
            xcnf.core.jdbc.query.Column.of(XCNF_COLUMN_CAP_TABLE, "COLUMN_NAME", null, true)
    };
    /**
     * Memoized so each statement is generated on first use and then reused by every task instance.
     */
    private static final Supplier<String> XCNF_COLUMN_UPGRADE_MERGE_SQL_SUPPLIER = Suppliers.memoize(
            () -> Queries.mergeFromDualQueryOf(XCNF_COLUMN_TABLE, XCNF_COLUMN_COLUMNS_TO_UPGRADE));
    private static final Supplier<String> XCNF_COLUMN_UPGRADE_EXISTS_SQL_SUPPLIER = Suppliers.memoize(
            () -> Queries.existsQueryOf(XCNF_COLUMN_TABLE, XCNF_COLUMN_COLUMNS_TO_UPGRADE));
    private static final Supplier<String> XCNF_COLUMN_UPGRADE_INSERT_SQL_SUPPLIER = Suppliers.memoize(
            () -> Queries.insertQueryOf(XCNF_COLUMN_TABLE, XCNF_COLUMN_COLUMNS_TO_UPGRADE));
    private static final Supplier<String> XCNF_COLUMN_UPGRADE_UPDATE_SQL_SUPPLIER = Suppliers.memoize(
            () -> Queries.updateQueryOf(XCNF_COLUMN_TABLE, XCNF_COLUMN_COLUMNS_TO_UPGRADE));
    private static final Supplier<String> XCNF_COLUMN_CAP_EXISTS_SQL_SUPPLIER = Suppliers.memoize(
            () -> Queries.existsQueryOf(XCNF_COLUMN_CAP_TABLE, XCNF_COLUMN_CAP_COLUMNS_TO_UPGRADE));
    private static final Supplier<String> XCNF_COLUMN_CAP_INSERT_SQL_SUPPLIER = Suppliers.memoize(
            () -> Queries.insertQueryOf(XCNF_COLUMN_CAP_TABLE, XCNF_COLUMN_CAP_COLUMNS_TO_UPGRADE));


    UpgradeTask(ViewContext viewContext, String viewName, Query query) {
        super(viewContext, viewName, query);
    }

    @Override
    protected final AbstractToSqlMetaDataExtractor createToSqlMetaDataExtractor(XCNFDataSource dataSource) {
        // Builds the metadata extractor from the data source and this task's query.
        return new ToSqlMetaDataExtractor(dataSource, getQuery());
    }

    @Override
    protected final void upgrade(XCNFDataSource dataSource) throws UpgradeException {
        try {
            final SqlMetaData sqlMetaData = getSqlMetaData(dataSource);

            // Key rows must be resolved first: upgradeXcnfTable reads their TABLE_SYN values and
            // the view keys read their RS_INDEX values.
            upgradeXcnfKey(sqlMetaData);
            upgradeXcnfTable(sqlMetaData);
            // Column and capability rows are written before the view keys, because
            // getWritableColumnIndices joins both tables.
            upgradeXcnfColumn(sqlMetaData);
            upgradeContainsWhere();
            upgradeViewKeys(buildViewKeys(sqlMetaData));
            upgradeProperties();
        } catch (SQLException failure) {
            throw new UpgradeException(failure);
        }
    }

    /**
     * A key alias missing from the query's select list raises NoSuchElementException, which is
     * unchecked and passes out of upgrade without being wrapped.
     */
    private void upgradeXcnfKey(SqlMetaData sqlMetaData) throws SQLException {
        final List<String> keyColumnAliases = SqlExecutor.selectList(getViewContext(), "select COLUMN_SYN from XCNF_KEY where VIEW_NAME=?", String.class, getViewName());

        for (final String columnAlias : keyColumnAliases) {
            final SqlColumnDesc columnDesc = sqlMetaData.columnNameToColumnDescMap.get(columnAlias);

            if (columnDesc == null) {
                throw new NoSuchElementException("can't find view key column '" + columnAlias + "' in the query's select clause (" + "either add the column to the query or remove it from the view Keys definition to fix the problem" + ").");
            }

            // decode replaces only a '*' wildcard with the detected value and leaves explicit
            // entries alone, while RS_INDEX is always overwritten; for example TABLE_SYN '*' with
            // detected alias 'o' becomes 'o'.
            SqlExecutor.executeCmd(getViewContext(), "update XCNF_KEY set TABLE_SYN=decode(TABLE_SYN,'*',?,TABLE_SYN),DB_COLUMN=decode(DB_COLUMN,'*',?,DB_COLUMN),RS_INDEX=? where VIEW_NAME=? and COLUMN_SYN=?",
                    columnDesc.getTableAlias(), columnDesc.getColumnName(), columnDesc.getColumnIndex(), getViewName(), columnAlias);
        }
    }

    private void upgradeXcnfTable(SqlMetaData sqlMetaData) throws SQLException {
        // Table rows are deleted and rebuilt from scratch; key table aliases that match no table
        // in the query are skipped, so their rows simply disappear.
        SqlExecutor.executeCmd(getViewContext(), "delete from XCNF_TABLE where VIEW_NAME=?", getViewName());

        final List<String> keyTableAliases = SqlExecutor.selectList(getViewContext(), "select distinct TABLE_SYN from XCNF_KEY where VIEW_NAME=?", String.class, getViewName());

        for (final String tableAlias : keyTableAliases) {
            final SqlTableDesc tableDesc = sqlMetaData.tableNameToTableDescMap.get(tableAlias);

            if (tableDesc != null) {
                SqlExecutor.executeCmd(getViewContext(), "insert into XCNF_TABLE(VIEW_NAME,TABLE_SYN,DB_TABLE,DB_SCHEMA)values(?,?,?,?)",
                        getViewName(), tableAlias, tableDesc.getTableName(), tableDesc.getSchemaName());
            }
        }
    }

    private void upgradeXcnfColumn(SqlMetaData sqlMetaData) throws SQLException {
        final List<String> aliases = sqlMetaData.getColumnDescs().stream().map(SqlColumnDesc::getColumnAlias).collect(Collectors.toList());
        // aliases become SQL string literals, so embedded quotes are doubled
        final List<String> quotedAliases = aliases.stream().map(alias -> String.format("'%s'", alias == null ? null : alias.replace("'", "''"))).collect(Collectors.toList());

        // Deletes this view's column rows using a COLUMN_NAME condition built from the quoted
        // current aliases; rows that remain are matched below through merge or exists.
        SqlExecutor.executeCmd(getViewContext(), SqlTools.appendInCondition(new StringBuilder("delete from XCNF_COLUMN where VIEW_NAME=? and "), "COLUMN_NAME", quotedAliases, true).toString(), getViewName());
        // Aliases of tables that have at least one write-key column; membership decides NOT_NULL
        // masking and the writable capabilities.
        final Set<String> writableTableAliases = getDistinctWritableKeyTableAliases().stream().collect(Collectors.toSet());

        for (final String column : aliases) {
            final SqlColumnDesc columnDesc = sqlMetaData.columnNameToColumnDescMap.get(column);

            // When the parser found no DB column, analyseDbSpec may supply the alias and column;
            // the descriptor is updated in place, so the capability loop below sees the same
            // values.
            if (columnDesc.getColumnName() == null) {
                getQuery().analyseDbSpec(column).ifPresent(result -> {
                    columnDesc.setTableAlias(result.tableAlias);
                    columnDesc.setColumnName(result.dbColumn);
                });
            }

            // NOT_NULL is stored as null when the column belongs to no table or to a table without
            // write keys; e.g. a non-nullable column of table 'x' with writable set {'o'} is
            // masked.
            final boolean adjustNotNull = columnDesc.getTableAlias() == null || !writableTableAliases.contains(columnDesc.getTableAlias());

            // Oracle uses a single merge; other databases need the exists query followed by either
            // an insert or an update.
            if (getViewContext().getDataSource().getDatabaseProduct() == XCNFDataSource.DatabaseProduct.ORACLE) {
                SqlExecutor.executeCmd(getViewContext(), XCNF_COLUMN_UPGRADE_MERGE_SQL_SUPPLIER.get(), upgradeXcnfColumnArgsOf(columnDesc, adjustNotNull));
            } else {
                // without merge: check for an existing row, then insert or update
                if (SqlExecutor.selectSingleValue(getViewContext(), XCNF_COLUMN_UPGRADE_EXISTS_SQL_SUPPLIER.get(), Integer.class, upgradeXcnfColumnKeyArgsOf(columnDesc).toArray()) != 1) {
                    // Any count other than 1 is treated as a missing row and inserted.
                    SqlExecutor.executeCmd(getViewContext(), XCNF_COLUMN_UPGRADE_INSERT_SQL_SUPPLIER.get(), upgradeXcnfColumnArgsOf(columnDesc, adjustNotNull));
                } else {
                    // Update uses the same argument array as insert; the key values sit at the
                    // end, where the update's where-clause parameters come last.
                    SqlExecutor.executeCmd(getViewContext(), XCNF_COLUMN_UPGRADE_UPDATE_SQL_SUPPLIER.get(), upgradeXcnfColumnArgsOf(columnDesc, adjustNotNull));
                }
            }
        }

        // Same deletion for the default access profile's capability rows.
        SqlExecutor.executeCmd(getViewContext(), SqlTools.appendInCondition(new StringBuilder("delete from XCNF_COLUMN_CAP where PROFILE_NR=? and VIEW_NAME=? and "), "COLUMN_NAME", quotedAliases, true).toString(), Profile.defaultAccessProfile().getId(), getViewName());

        for (final String column : aliases) {
            final SqlColumnDesc columnDesc = sqlMetaData.columnNameToColumnDescMap.get(column);

            // Capability rows are only inserted when missing, so existing rows for the default
            // profile keep their current flags.
            if (SqlExecutor.selectSingleValue(getViewContext(), XCNF_COLUMN_CAP_EXISTS_SQL_SUPPLIER.get(), Integer.class, upgradeXcnfColumnAccessKeyArgsOf(columnDesc).toArray()) != 1) {
                final boolean writable = writableTableAliases.contains(columnDesc.getTableAlias());

                SqlExecutor.executeCmd(getViewContext(), XCNF_COLUMN_CAP_INSERT_SQL_SUPPLIER.get(), upgradeXcnfColumnAccessArgsOf(columnDesc, writable));
            }

        }
    }

    private List<String> getDistinctWritableKeyTableAliases() throws SQLException {
        // decode counts null as 0 and 'x' as 1 and compares any other value numerically, so a row
        // is a write key when WRITE_KEY is 'x' or non-zero; the result is sorted and unmodifiable.
        return SqlExecutor.selectList(getViewContext(), "select distinct TABLE_SYN from XCNF_KEY where VIEW_NAME=? and decode(WRITE_KEY,null,0,'x',1,WRITE_KEY)!=0 order by TABLE_SYN", String.class, getViewName()).stream().collect(Collectors.toUnmodifiableList());
    }

    private Object[] upgradeXcnfColumnArgsOf(SqlColumnDesc columnDesc, boolean maskNotNull) {
        final List<Object> args = new ArrayList<>(XCNF_COLUMN_COLUMNS_TO_UPGRADE.length);

        args.add(columnDesc.getTableAlias());
        args.add(columnDesc.getColumnName());
        args.add(columnDesc.getColumnExpression());
        args.add(columnDesc.getColumnIndex());
        // Precision and scale default to 0 here because toDataType unboxes them; a VARCHAR of
        // precision 1 yields "Boolean", an unknown precision yields "String".
        args.add(toDataType(columnDesc.getColumnType(), columnDesc.getPrecision().orElse(0), columnDesc.getScale().orElse(0)));
        args.add(columnDesc.getColumnType());
        args.add(columnDesc.getSize().orElse(null));
        args.add(columnDesc.getPrecision().orElse(null));
        args.add(columnDesc.getScale().orElse(null));
        // 1 marks a mandatory column; null means either masked or nullable.
        args.add(maskNotNull || columnDesc.isNullable() ? null : 1);
        args.addAll(upgradeXcnfColumnKeyArgsOf(columnDesc));

        return args.toArray();
    }

    /**
     * View name and alias identify one XCNF_COLUMN row and serve as the exists query's parameters
     * and as the trailing arguments of insert, update and merge.
     */
    private List<Object> upgradeXcnfColumnKeyArgsOf(SqlColumnDesc columnDesc) {
        final List<Object> args = new ArrayList<>();

        args.add(getViewName());
        args.add(columnDesc.getColumnAlias());

        return args;
    }

    /**
     * Maps a JDBC type to a simple class name such as "Integer" or "Date". CHAR and VARCHAR of
     * precision 1 are Boolean, longer ones String. Callers pass non-null precision and scale,
     * since both are unboxed.
     */
    private static String toDataType(int columnType, Integer precision, Integer scale) {
        final Class<?> dataTypeClass;

        switch (columnType) {
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.NVARCHAR:
            dataTypeClass = (precision == 1) ? Boolean.class : String.class;
            break;

        case Types.BIT:
        case Types.BOOLEAN:
            dataTypeClass = Boolean.class;
            break;

        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            dataTypeClass = Integer.class;
            break;

        case Types.DECIMAL:
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.REAL:
        case Types.NUMERIC:
            dataTypeClass = toNumberDataTypeClass(precision, scale);
            break;

        case Types.BIGINT:
            dataTypeClass = Long.class;
            break;

        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            dataTypeClass = Date.class;
            break;

        default:
            dataTypeClass = String.class;
            break;
        }

        return dataTypeClass.getSimpleName();
    }

    /**
     * Any positive scale or precision of at least 126 gives Double, precision 1 gives Boolean, up
     * to 8 gives Integer and above that Long; e.g. (10,2) is Double, (9,0) is Long, and an unknown
     * precision of 0 is Integer.
     */
    private static Class<?> toNumberDataTypeClass(int precision, int scale) {
        if (scale > 0 || precision >= 126) {
            return Double.class;
        } else if (precision == 1) {
            return Boolean.class;
        }
        return (precision <= 8) ? Integer.class : Long.class;
    }

    /**
     * READABLE is true only when the column maps to a DB column, VIEWABLE is always true, and
     * EDITABLE and WRITEABLE are 2 for columns of writable tables, else 0.
     */
    private Object[] upgradeXcnfColumnAccessArgsOf(SqlColumnDesc columnDesc, boolean writable) {
        final List<Object> args = new ArrayList<>(XCNF_COLUMN_CAP_COLUMNS_TO_UPGRADE.length);

        args.add(SqlTools.toUniversalBooleanValue(columnDesc.getColumnName() != null));
        args.add(SqlTools.toUniversalBooleanValue(Boolean.TRUE));
        args.add(writable ? 2 : 0);
        args.add(writable ? 2 : 0);
        args.addAll(upgradeXcnfColumnAccessKeyArgsOf(columnDesc));

        return args.toArray();
    }

    /**
     * Default profile id, view name and alias, matching the three trailing cap descriptor columns.
     */
    private List<Object> upgradeXcnfColumnAccessKeyArgsOf(SqlColumnDesc columnDesc) {
        final List<Object> args = new ArrayList<>(XCNF_COLUMN_CAP_COLUMNS_TO_UPGRADE.length);

        args.add(Profile.defaultAccessProfile().getId());
        args.add(getViewName());
        args.add(columnDesc.getColumnAlias());

        return args;
    }

    /**
     * The string is the id key indices followed by the writable-table section; both read XCNF_KEY
     * and XCNF_COLUMN rows, so they reflect the values written earlier in the same upgrade.
     */
    private String buildViewKeys(SqlMetaData sqlMetaData) throws SQLException {
        final StringBuilder viewKeys = new StringBuilder();

        appendIdKeys(viewKeys);
        appendWritableTableKeys(viewKeys, sqlMetaData);

        return viewKeys.toString();
    }

    private void appendIdKeys(StringBuilder viewKeys) throws SQLException {
        addIndizes(viewKeys, getIdKeyColumnIndices());
    }

    private int[] getIdKeyColumnIndices() throws SQLException {
        // Only rows flagged as ID keys that have a result-set index, ascending.
        return SqlExecutor.selectList(getViewContext(), "select RS_INDEX from XCNF_KEY where VIEW_NAME=? and decode(ID_KEY,null,0,'x',1,ID_KEY)!=0 and RS_INDEX is not null order by RS_INDEX",
                Integer.class, getViewName()).stream().mapToInt(Integer::intValue).toArray();
    }

    private void appendWritableTableKeys(StringBuilder viewKeys, SqlMetaData sqlMetaData) throws SQLException {
        // Aliases without a table descriptor or table name are dropped before counting, so the
        // count matches the number of table sections appended after it.
        final List<SqlTableDesc> filteredTablesDescs = getDistinctWritableKeyTableAliases().stream().map(alias -> sqlMetaData.tableNameToTableDescMap.get(alias)).filter(java.util.Objects::nonNull).filter(table -> table.getTableName() != null).collect(Collectors.toList());

        // Each table section is a header followed by its write-key indices and then its other
        // column indices.
        viewKeys.append(' ').append(filteredTablesDescs.size());

        for (final SqlTableDesc tableDesc : filteredTablesDescs) {
            appendTableHeader(viewKeys, tableDesc);
            addIndizes(viewKeys, getWriteKeyColumnIndices(tableDesc.getTableAlias()));
            addIndizes(viewKeys, getWritableColumnIndices(tableDesc.getTableAlias()));
        }
    }

    /**
     * Appends " alias schema table", using '-' for a missing schema so the header always has three
     * space-separated tokens; e.g. alias 'o' without schema on ORDERS gives " o - ORDERS".
     */
    private static void appendTableHeader(StringBuilder tableKeys, SqlTableDesc tableDesc) {
        tableKeys.append(' ').append(tableDesc.getTableAlias()).append(' ');

        if (tableDesc.getSchemaName() != null) {
            tableKeys.append(tableDesc.getSchemaName());
        } else {
            tableKeys.append('-');
        }

        tableKeys.append(' ').append(tableDesc.getTableName());
    }

    private int[] getWriteKeyColumnIndices(String tableAlias) throws SQLException {
        return SqlExecutor.selectList(getViewContext(), "select RS_INDEX from XCNF_KEY where VIEW_NAME=? and TABLE_SYN=? and decode(WRITE_KEY,null,0,'x',1,WRITE_KEY)!=0 and RS_INDEX is not null order by RS_INDEX",
                Integer.class, getViewName(), tableAlias).stream().mapToInt(Integer::intValue).toArray();
    }

    private int[] getWritableColumnIndices(String tableAlias) throws SQLException {
        // Columns of this table that have a DB column and a default-profile capability row,
        // excluding write-key columns because those are listed separately, ordered by result-set
        // index.
        return SqlExecutor.selectList(getViewContext(), "select RS_INDEX from XCNF_COLUMN C join XCNF_COLUMN_CAP A on C.VIEW_NAME=A.VIEW_NAME and C.COLUMN_NAME=A.COLUMN_NAME and A.PROFILE_NR=?"
                + " where C.VIEW_NAME=? and C.TABLE_SYN=? and C.DB_COLUMN is not null" + " /*and nvl(WRITEABLE,0)!=0*/" + " and not exists(select 1 from XCNF_KEY K where K.VIEW_NAME=C.VIEW_NAME and K.COLUMN_SYN=C.COLUMN_NAME and decode(WRITE_KEY,null,0,'x',1,WRITE_KEY)!=0)"
                + "order by 1", Integer.class, Profile.defaultAccessProfile().getId(), getViewName(), tableAlias).stream().mapToInt(Integer::intValue).toArray();
    }

}
