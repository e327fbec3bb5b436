/*
 * Checks, deletes and writes the xcnf_table rows that link tables to one view, in the same way as
 * the property handling: count first, then one match query per table. The value for table_syn is
 * the table alias, or the table name when there is no alias. Values are built by tableValuesOf in
 * the order of COLUMNS, and each table is written by a subclass.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.MoreObjects;
import com.google.common.base.Suppliers;

import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.tools.view.changelog.ViewDescription;

abstract class XcnfViewTablesDeserializer extends XcnfViewDeserializer{
	
	protected static final Table TABLE = Table.dualBackedSourceOf("xcnf_table");
	
	protected static final Column VIEW_NAME_KEYCOLUMN = Column.of(TABLE, "view_name", null, true);

	/**
	 * Order must match tableValuesOf: table, schema, view name, then the alias-or-name value.
	 */
	protected static final Column[] COLUMNS = new Column[]{
		Column.of(TABLE, "db_table"),
		Column.of(TABLE, "db_schema"),
		VIEW_NAME_KEYCOLUMN,
		Column.of(TABLE, "table_syn", null, true)
	};
	
	private static final String COUNT_XCNF_TABLE_SQL = Queries.countQueryOf(TABLE, new Column[]{ VIEW_NAME_KEYCOLUMN });
	private static final String DELETE_XCNF_TABLE_SQL = Queries.deleteQueryOf(TABLE, new Column[]{ VIEW_NAME_KEYCOLUMN });
	/**
	 * Created on first use and cached, so it is built at most once.
	 */
	private static final Supplier<String> MATCHES_XCNF_TABLE_SQL = Suppliers.memoize(() -> Queries.matchesQueryOf(TABLE, COLUMNS));
	
	XcnfViewTablesDeserializer(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer){
		super(changeLogDeserializer);
	}
	
	/**
	 * <p>指定のビュー識別名を持つ連結のテーブル一覧が存在し、ビュー記述に含まれる連結のテーブルと等しければtrueを返す</p>
	 * 
	 * @param viewName ビュー識別名
	 * @param viewTables ビュー記述に含まれる連結のテーブル情報
	 * @return 指定のビュー識別名を持つ連結のテーブル一覧が存在し、等しければtrue
	 */
	public boolean existsSame(final String viewName, final ViewDescription.Tables viewTables){
		
		// Counts all rows stored for the view, before the null check, so a missing tables element
		// is compared against this count.
		int tablesCount = getJdbcTemplate().queryForObject(COUNT_XCNF_TABLE_SQL, Integer.class, viewName);
		
		if( null == viewTables ){
			return 0 == tablesCount;
		}
		
		List<ViewDescription.Tables.Table> tables = viewTables.getTable();
		
		// A count mismatch means tables were added or removed, so no per-table query is needed.
		if( tables.size() != tablesCount ){
			return false;
		}
		
		for(ViewDescription.Tables.Table table : tables){
			if( ! existsSame(Objects.requireNonNull(viewName), table) ){
				return false;
			}
		}
		
		return true;
	}
	
	private boolean existsSame(final String viewName, final ViewDescription.Tables.Table table){
		Object[] sqlArgs = tableValuesOf(viewName, table);
		// A table matches only when the query returns exactly one.
		return 1 == getJdbcTemplate().queryForObject(MATCHES_XCNF_TABLE_SQL.get(), Integer.class, doubleElementsOf(sqlArgs)).intValue();
	}
	
	/**
	 * <p>指定のビュー識別名に関連するXCNF_TABLEデータを削除する</p>
	 * 
	 * @param viewName ビュー識別名
	 */
	public void clear(final String viewName){
		getJdbcTemplate().update(DELETE_XCNF_TABLE_SQL,
				Objects.requireNonNull(viewName)
		);
	}
	
	/**
	 * <p>ビュー記述に含まれる連結のテーブル情報を解析し、XCNF_TABLEに登録または同期する</p>
	 * 
	 * @param viewName ビュー識別名
	 * @param viewTables ビュー記述に含まれる連結のテーブル情報
	 * 
	 * @return 登録件数
	 */
	public final int deserialize(final String viewName, final ViewDescription.Tables viewTables){
		
		int numberOfRowsAffected = 0;
		
		if( null == viewTables ){
			// Nothing to write; returns 0.
			return numberOfRowsAffected;
		}
		
		List<ViewDescription.Tables.Table> tables = viewTables.getTable();
		
		for(ViewDescription.Tables.Table table : tables){
			numberOfRowsAffected += deserialize(Objects.requireNonNull(viewName), table);
		}
		
		return numberOfRowsAffected;
	}
	
	protected abstract int deserialize(final String viewName, final ViewDescription.Tables.Table table);
	
	/**
	 * Key pair of view name and table_syn; Guava's firstNonNull throws if both alias and name are
	 * null.
	 */
	protected Object[] tableKeyValuesOf(final String viewName, final ViewDescription.Tables.Table table){
		return new Object[]{
				viewName,
				MoreObjects.firstNonNull(
						table.getTableAlias(),
						table.getTableName()
				)
		};
	}
	
	/**
	 * For example, alias null and name ORDERS give table_syn ORDERS; with alias O it is O. The
	 * table name itself must not be null.
	 */
	protected Object[] tableValuesOf(final String viewName, final ViewDescription.Tables.Table table){
		return new Object[]{
				Objects.requireNonNull(table.getTableName()),
				table.getTableSchema(),
				viewName,
				MoreObjects.firstNonNull(
						table.getTableAlias(),
						table.getTableName()
				)
		};
	}
}
