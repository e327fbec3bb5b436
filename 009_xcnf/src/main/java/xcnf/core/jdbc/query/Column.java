package xcnf.core.jdbc.query;

import java.sql.JDBCType;
import java.sql.SQLType;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

/**
 * A column of a {@link Table} as the {@link Queries} builders use it: whether it is part of the
 * key, its SQL type if known, and how its value is written or compared.
 */
public final class Column {

	private final Table table;
	private final String name;
	private final SQLType sqlType;
	private final boolean primaryKey;
	private final String valueExpression;
	private final boolean legacyBoolean;
	private final boolean oracleClob;
	private final boolean qualified;
	private final Map<ColumnMapper.Scope, ColumnMapper> mappers;

	private Column(Table table, String name, SQLType sqlType, boolean primaryKey, String valueExpression, boolean legacyBoolean, boolean oracleClob, boolean qualified, Map<ColumnMapper.Scope, ColumnMapper> mappers) {
		this.table = table;
		this.name = name;
		this.sqlType = sqlType;
		this.primaryKey = primaryKey;
		this.valueExpression = valueExpression;
		this.legacyBoolean = legacyBoolean;
		this.oracleClob = oracleClob;
		this.qualified = qualified;
		this.mappers = mappers;
	}

	private static Column plain(Table table, String name, SQLType sqlType, boolean primaryKey, String valueExpression) {
		return new Column(table, name, sqlType, primaryKey, valueExpression, false, false, false, Map.of());
	}

	public static Column of(Table table, String name) {
		return plain(table, name, null, false, null);
	}

	public static Column of(Table table, String name, SQLType sqlType) {
		return plain(table, name, sqlType, false, null);
	}

	public static Column of(Table table, String name, SQLType sqlType, boolean primaryKey) {
		return plain(table, name, sqlType, primaryKey, null);
	}

	/** A column whose value is the SQL expression (e.g. a sequence's nextval), not a bound parameter. */
	public static Column of(Table table, String name, SQLType sqlType, String valueExpression) {
		return plain(table, name, sqlType, false, valueExpression);
	}

	/** A legacy flag (null, 'x' or a digit in a character column), compared by its truth. */
	public static Column legacyBooleanOf(Table table, String name) {
		return legacyBooleanOf(table, name, null);
	}

	public static Column legacyBooleanOf(Table table, String name, SQLType sqlType) {
		return new Column(table, name, sqlType, false, null, true, false, false, Map.of());
	}

	/** A CLOB column on Oracle, which compares CLOBs with DBMS_LOB.COMPARE instead of "=". */
	public static Column oracleClobOf(Table table, String name) {
		return new Column(table, name, JDBCType.CLOB, false, null, false, true, false, Map.of());
	}

	public static Builder builder(Table table, String name) {
		return new Builder(table, name);
	}

	public String getName() {
		return name;
	}

	public Optional<SQLType> getSqlType() {
		return Optional.ofNullable(sqlType);
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	String placeholder() {
		return valueExpression != null ? valueExpression : "?";
	}

	boolean isLegacyBoolean() {
		return legacyBoolean;
	}

	boolean isOracleClob() {
		return oracleClob;
	}

	boolean isQualified() {
		return qualified;
	}

	Optional<ColumnMapper> mapper(ColumnMapper.Scope scope) {
		return Optional.ofNullable(mappers.get(scope));
	}

	@Override
	public String toString() {
		return table + "." + name;
	}

	public static final class Builder {

		private final Table table;
		private final String name;
		private boolean qualified;
		private final Map<ColumnMapper.Scope, ColumnMapper> mappers = new EnumMap<>(ColumnMapper.Scope.class);

		private Builder(Table table, String name) {
			this.table = table;
			this.name = name;
		}

		/** Names the column with the merge target's alias ("d.C") where a merge assigns it. */
		public Builder qualify() {
			qualified = true;
			return this;
		}

		public Builder mapper(ColumnMapper.Scope scope, ColumnMapper mapper) {
			mappers.put(scope, mapper);
			return this;
		}

		public Column build() {
			return new Column(table, name, null, false, null, false, false, qualified, Map.copyOf(mappers));
		}

	}

}
