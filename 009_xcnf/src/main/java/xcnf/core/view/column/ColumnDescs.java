package xcnf.core.view.column;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.List;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import xcnf.core.configurable.ConfigTypeImporter;
import xcnf.core.context.ViewContext;
import xcnf.core.view.column.checker.LegacyValueChecker;

/**
 * Column descriptions: loading them from XCNF_COLUMN, their DATA_TYPE names and value conversion.
 */
public final class ColumnDescs {

	private static final String COLUMN_DESC_PREFIX = ColumnDescs.class.getPackageName() + ".ColumnDesc";

	private ColumnDescs() {
	}

	/**
	 * The DATA_TYPE naming a column description class: the part after "ColumnDesc" for the classes
	 * of this package (ColumnDescInteger gives "Integer"), else the class name.
	 */
	public static String dataTypeFrom(Class<?> type) {
		return type.getName().startsWith(COLUMN_DESC_PREFIX) ? type.getName().substring(COLUMN_DESC_PREFIX.length()) : type.getName();
	}

	/** True for a column of keys shown by their keylist values. */
	public static boolean isEncoded(AbstractColumnDesc columnDesc) {
		return columnDesc.getKeylistName() != null;
	}

	/** The view's columns in the order of their result index (columns without one last). */
	public static AbstractColumnDesc[] loadColumnDescs(ViewContext viewContext, String viewName) throws SQLException {
		ConfigTypeImporter importer = new ConfigTypeImporter();
		try {
			List<AbstractColumnDesc> columns = new JdbcTemplate(viewContext.getDataSource()).query(
					"select COLUMN_NAME,COLUMN_LABEL,DB_COLUMN,RS_INDEX,DATA_TYPE,TYPE_PARAMS,SQL_TYPE,NOT_NULL,"
							+ "EDITOR_TYPE,EDITOR_PARAMS,UPDATE_TYPE,UPDATE_PARAMS from XCNF_COLUMN where VIEW_NAME=? order by RS_INDEX,COLUMN_NAME",
					(resultSet, row) -> columnDescOf(resultSet, viewContext, importer), viewName);
			return columns.toArray(new AbstractColumnDesc[0]);
		} catch (DataAccessException failure) {
			throw new SQLException("can't load the columns of view " + viewName, failure);
		}
	}

	private static AbstractColumnDesc columnDescOf(ResultSet resultSet, ViewContext viewContext, ConfigTypeImporter importer) throws SQLException {
		String name = resultSet.getString("COLUMN_NAME");
		String dataType = resultSet.getString("DATA_TYPE");
		String checkerType = resultSet.getString("UPDATE_TYPE");
		try {
			String className = dataType == null ? ColumnDescString.class.getName()
					: dataType.contains(".") ? dataType.trim() : COLUMN_DESC_PREFIX + dataType.trim();
			AbstractColumnDesc columnDesc = importer.newInstance(importer.loadClass(className).asSubclass(AbstractColumnDesc.class), null, viewContext);
			LegacyValueChecker checker = null;
			if (checkerType != null && !checkerType.isBlank()) {
				checker = importer.newInstance(importer.loadClass(checkerType.trim()).asSubclass(LegacyValueChecker.class), null, viewContext);
				checker.setParams(resultSet.getString("UPDATE_PARAMS"));
			}
			columnDesc.init(name, resultSet.getString("COLUMN_LABEL"),
					resultSet.getString("DB_COLUMN"), resultSet.getInt("RS_INDEX"), resultSet.getString("TYPE_PARAMS"), resultSet.getInt("SQL_TYPE"),
					toBoolean(resultSet.getString("NOT_NULL")) == Boolean.TRUE, resultSet.getString("EDITOR_TYPE"), resultSet.getString("EDITOR_PARAMS"), checker);
			return columnDesc;
		} catch (ClassNotFoundException | ClassCastException | ConfigurationException failure) {
			throw new SQLException("column " + name + ": can't make data type " + dataType + " or value checker " + checkerType, failure);
		}
	}

	static String firstWordOf(String text) {
		if (text == null || text.isBlank()) {
			return null;
		}
		return text.trim().split("\\s+", 2)[0];
	}

	/**
	 * A legacy flag or boolean as Boolean: null stays null; 'x', "true" and numbers other than 0
	 * are true.
	 */
	public static Boolean toBoolean(Object value) {
		if (value == null || value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		String text = value.toString().trim();
		if (text.isEmpty()) {
			return null;
		}
		if (text.equalsIgnoreCase("x") || text.equalsIgnoreCase("true")) {
			return Boolean.TRUE;
		}
		if (text.equalsIgnoreCase("false")) {
			return Boolean.FALSE;
		}
		return new BigDecimal(text).signum() != 0;
	}

	/**
	 * The value as an instance of type: numbers between the number classes (text with a decimal
	 * comma too), legacy flags to Boolean, the date and time classes to Date, anything to String.
	 * Throws ClassCastException for a value that can't be converted.
	 */
	public static <T> T convert(Object value, Class<T> type) {
		if (value == null || type.isInstance(value)) {
			return type.cast(value);
		}
		if (type == String.class) {
			return type.cast(value.toString());
		}
		if (type == Boolean.class) {
			return type.cast(toBoolean(value));
		}
		if (Number.class.isAssignableFrom(type)) {
			Number number = value instanceof Number ? (Number) value
					: value instanceof Boolean ? (Integer) ((Boolean) value ? 1 : 0) : new BigDecimal(value.toString().trim().replace(',', '.'));
			return type.cast(toNumber(number, type));
		}
		if (type == Date.class) {
			if (value instanceof LocalDateTime) {
				return type.cast(Timestamp.valueOf((LocalDateTime) value));
			} else if (value instanceof LocalDate) {
				return type.cast(java.sql.Date.valueOf((LocalDate) value));
			} else if (value instanceof OffsetDateTime) {
				return type.cast(Date.from(((OffsetDateTime) value).toInstant()));
			}
		}
		throw new ClassCastException("can't convert " + value.getClass().getName() + " to " + type.getName());
	}

	private static Object toNumber(Number number, Class<?> type) {
		if (type == Integer.class) {
			return number.intValue();
		} else if (type == Long.class) {
			return number.longValue();
		} else if (type == Double.class) {
			return number.doubleValue();
		} else if (type == Short.class) {
			return number.shortValue();
		} else if (type == Float.class) {
			return number.floatValue();
		} else if (type == BigInteger.class) {
			return new BigDecimal(number.toString()).toBigInteger();
		}
		// BigDecimal and Number
		return new BigDecimal(number.toString());
	}

}
