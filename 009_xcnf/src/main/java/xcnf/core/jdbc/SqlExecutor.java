/*
 * Static helpers that run one SQL statement against a DataSource and release the connection
 * afterwards. Each call gets its connection through Spring's DataSourceUtils, so a connection
 * already bound to the current transaction is reused rather than a new one opened. prepare() binds
 * the parameters by position, and the select methods all go through selectList(), which reads the
 * first column of every row and converts it with convert(). selectSingleValue and
 * selectOptionalValue only check the row count of that list.
 */
package xcnf.core.jdbc;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;

import xcnf.core.context.ViewContext;

/**
 * Runs SQL with positional parameters (null binds SQL NULL). Inside a transaction of
 * {@link xcnf.core.context.ViewContexts#applyInTransaction} the transaction's connection is used.
 * Selected values are converted to the class asked for, e.g. a BIGINT count to Integer.
 */
public final class SqlExecutor {

	private SqlExecutor() {
	}

	public static int executeCmd(ViewContext viewContext, String sql, Object... params) throws SQLException {
		return executeCmd(viewContext.getDataSource(), sql, params);
	}

	public static int executeCmd(DataSource dataSource, String sql, Object... params) throws SQLException {
		// Must be paired with releaseConnection in the finally block; a transactional connection
		// stays open for the transaction, others are closed there.
		Connection connection = DataSourceUtils.doGetConnection(dataSource);
		try (PreparedStatement statement = prepare(connection, sql, params)) {
			return statement.executeUpdate();
		} finally {
			DataSourceUtils.releaseConnection(connection, dataSource);
		}
	}

	/** The first column of every row. */
	public static <T> List<T> selectList(ViewContext viewContext, String sql, Class<T> type, Object... params) throws SQLException {
		return selectList(viewContext.getDataSource(), sql, type, params);
	}

	/** The first column of the only row; fails unless there is exactly one row. */
	public static <T> T selectSingleValue(ViewContext viewContext, String sql, Class<T> type, Object... params) throws SQLException {
		List<T> values = selectList(viewContext.getDataSource(), sql, type, params);
		// For example a query returning no row fails with "0 rows instead of one".
		if (values.size() != 1) {
			throw new SQLException(values.size() + " rows instead of one: " + sql);
		}
		return values.get(0);
	}

	public static <T> Optional<T> selectOptionalValue(ViewContext viewContext, String sql, Class<T> type, Object... params) throws SQLException {
		return selectOptionalValue(viewContext.getDataSource(), sql, type, params);
	}

	/** The first column of the only row, empty when there is no row or the value is null; fails for several rows. */
	public static <T> Optional<T> selectOptionalValue(DataSource dataSource, String sql, Class<T> type, Object... params) throws SQLException {
		List<T> values = selectList(dataSource, sql, type, params);
		if (values.size() > 1) {
			throw new SQLException(values.size() + " rows instead of one: " + sql);
		}
		// A single row holding NULL also gives an empty result, so no row and a null value cannot
		// be told apart here.
		return values.isEmpty() ? Optional.empty() : Optional.ofNullable(values.get(0));
	}

	private static <T> List<T> selectList(DataSource dataSource, String sql, Class<T> type, Object... params) throws SQLException {
		Connection connection = DataSourceUtils.doGetConnection(dataSource);
		// The result set is closed before the statement, and both before the connection is
		// released in finally.
		try (PreparedStatement statement = prepare(connection, sql, params); ResultSet resultSet = statement.executeQuery()) {
			List<T> values = new ArrayList<>();
			while (resultSet.next()) {
				values.add(convert(resultSet, type));
			}
			return values;
		} finally {
			DataSourceUtils.releaseConnection(connection, dataSource);
		}
	}

	private static PreparedStatement prepare(Connection connection, String sql, Object... params) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(sql);
		try {
			// JDBC parameter indexes start at 1, so params[0] binds the first "?".
			for (int i = 0; i < params.length; i++) {
				if (params[i] == null) {
					statement.setNull(i + 1, Types.NULL);
				} else {
					statement.setObject(i + 1, params[i]);
				}
			}
			return statement;
		} catch (SQLException failure) {
			// The statement never reaches the caller's try-with-resources when binding fails, so
			// it is closed here before the exception goes on.
			statement.close();
			throw failure;
		}
	}

	private static <T> T convert(ResultSet resultSet, Class<T> type) throws SQLException {
		Object value = resultSet.getObject(1);
		// A null value or one already of the asked class is returned as is; the cast of null gives
		// null.
		if (value == null || type.isInstance(value)) {
			return type.cast(value);
		}
		if (value instanceof Number) {
			Number number = (Number) value;
			// Narrowing follows Number's conversions, so a BIGINT count of 5 becomes the Integer
			// 5, and a fraction is cut off.
			if (type == Integer.class) {
				return type.cast(number.intValue());
			} else if (type == Long.class) {
				return type.cast(number.longValue());
			} else if (type == Short.class) {
				return type.cast(number.shortValue());
			} else if (type == Double.class) {
				return type.cast(number.doubleValue());
			} else if (type == Float.class) {
				return type.cast(number.floatValue());
			} else if (type == BigDecimal.class) {
				// Going through the text keeps the value as printed, so the Double 0.1 gives the
				// BigDecimal 0.1 rather than its binary expansion.
				return type.cast(new BigDecimal(number.toString()));
			} else if (type == BigInteger.class) {
				// toBigInteger drops the fraction, e.g. 2.7 becomes 2.
				return type.cast(new BigDecimal(number.toString()).toBigInteger());
			}
		}
		if (type == String.class) {
			return type.cast(resultSet.getString(1));
		}
		// Any other class is left to the JDBC driver's own conversion.
		return resultSet.getObject(1, type);
	}

}
