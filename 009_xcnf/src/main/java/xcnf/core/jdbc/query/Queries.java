package xcnf.core.jdbc.query;

import java.util.Arrays;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Builds SQL statements over a table's columns. Parameters are bound in the order of the columns
 * given, except where a statement says otherwise; a column with a value expression binds none.
 */
public final class Queries {

	private Queries() {
	}

	/** insert into T(C1,...)values(?,...): binds the columns in order. */
	public static String insertQueryOf(Table table, Column... columns) {
		return "insert into " + table.getName() + "(" + join(columns, column -> true, Column::getName, ",")
				+ ")values(" + join(columns, column -> true, Column::placeholder, ",") + ")";
	}

	/**
	 * update T set V1=?,... where K1=? and ...: binds the value (non-key) columns, then the key
	 * columns, each in order. A column's UPDATE mapper replaces its "V=?".
	 */
	public static String updateQueryOf(Table table, Column... columns) {
		return "update " + table.getName() + " set "
				+ join(columns, column -> !column.isPrimaryKey(), column -> column.mapper(ColumnMapper.Scope.UPDATE).map(mapper -> mapper.map(column)).orElse(column.getName() + "=" + column.placeholder()), ",")
				+ " where " + join(columns, Column::isPrimaryKey, Queries::equalsCondition, " and ");
	}

	/** select count(*) from T where K1=? and ...: binds the key columns only. */
	public static String existsQueryOf(Table table, Column... columns) {
		return countQueryOf(table, Arrays.stream(columns).filter(Column::isPrimaryKey).toArray(Column[]::new));
	}

	/** select count(*) from T where C1=? and ...: binds all columns given. */
	public static String countQueryOf(Table table, Column... columns) {
		return "select count(*) from " + table.getName() + where(columns, Queries::equalsCondition);
	}

	/** delete from T where C1=? and ...: binds all columns given; callers may append " and ...". */
	public static String deleteQueryOf(Table table, Column... columns) {
		return "delete from " + table.getName() + where(columns, Queries::equalsCondition);
	}

	/**
	 * select count(*) of the rows equal to the values in every column, null matching null: binds
	 * each column's value twice in a row (v1,v1,v2,v2,...). Legacy flags compare by truth.
	 */
	public static String matchesQueryOf(Table table, Column... columns) {
		return "select count(*) from " + table.getName() + where(columns, Queries::matchesCondition);
	}

	/** {@link #mergeFromDualQueryOf(Table, Column[], boolean, boolean)} that inserts and updates. */
	public static String mergeFromDualQueryOf(Table table, Column... columns) {
		return mergeFromDualQueryOf(table, columns, true, true);
	}

	/**
	 * merge into T d using(select ? C1,... from dual)s on(d.K=s.K and ...) [when matched then
	 * update set V=s.V,...] [when not matched then insert(...)values(s.C1,...)]: binds all columns
	 * in order once. A column's MERGE_UPDATE mapper replaces its "V=s.V".
	 */
	public static String mergeFromDualQueryOf(Table table, Column[] columns, boolean insert, boolean update) {
		if (!table.isDualBackedSource()) {
			throw new IllegalArgumentException(table + " is not a dual backed source");
		}
		StringBuilder sql = new StringBuilder("merge into ").append(table.getName()).append(" d using(select ")
				.append(join(columns, column -> true, column -> column.placeholder() + " " + column.getName(), ","))
				.append(" from dual)s on(")
				.append(join(columns, Column::isPrimaryKey, column -> "d." + column.getName() + "=s." + column.getName(), " and "))
				.append(")");
		if (update) {
			sql.append(" when matched then update set ").append(join(columns, column -> !column.isPrimaryKey(),
					column -> column.mapper(ColumnMapper.Scope.MERGE_UPDATE).map(mapper -> mapper.map(column))
							.orElse((column.isQualified() ? "d." : "") + column.getName() + "=s." + column.getName()), ","));
		}
		if (insert) {
			sql.append(" when not matched then insert(").append(join(columns, column -> true, Column::getName, ","))
					.append(")values(").append(join(columns, column -> true, column -> "s." + column.getName(), ",")).append(")");
		}
		return sql.toString();
	}

	private static String equalsCondition(Column column) {
		return column.getName() + "=" + column.placeholder();
	}

	private static String matchesCondition(Column column) {
		String name = column.getName();
		if (column.isLegacyBoolean()) {
			return "decode(" + name + ",null,0,'x',1,'0',0,1)=decode(?,null,0,nvl2(?,1,0))";
		}
		String equals = column.isOracleClob() ? "dbms_lob.compare(" + name + ",?)=0" : name + "=?";
		return "(" + equals + " or " + name + " is null and ? is null)";
	}

	private static String where(Column[] columns, Function<Column, String> condition) {
		return columns.length == 0 ? "" : " where " + join(columns, column -> true, condition, " and ");
	}

	private static String join(Column[] columns, Predicate<Column> filter, Function<Column, String> part, String delimiter) {
		return Arrays.stream(columns).filter(filter).map(part).collect(Collectors.joining(delimiter));
	}

}
