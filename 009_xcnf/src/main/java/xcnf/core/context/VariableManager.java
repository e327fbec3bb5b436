package xcnf.core.context;

import java.sql.SQLException;
import java.util.Locale;

import xcnf.core.jdbc.SqlExecutor;

/**
 * Persistent named variables of the login user, kept in XCNF_VARIABLE (per-context service, see
 * {@link ViewContext#getInstance(Class)}).
 */
public class VariableManager {

	private final ViewContext viewContext;
	private final String user;

	public VariableManager(ViewContext viewContext) {
		this.viewContext = viewContext;
		this.user = viewContext.getDataSource().getUsername().toUpperCase(Locale.ROOT);
	}

	/** The variable's value, null when it is unset or does not exist. */
	public String getValue(String name) {
		try {
			return SqlExecutor.selectOptionalValue(viewContext, "select VAR_VALUE from XCNF_VARIABLE where USER_NAME=? and VAR_NAME=?", String.class, user, name).orElse(null);
		} catch (SQLException failure) {
			throw new IllegalStateException("can't read variable " + name, failure);
		}
	}

	public boolean containsVariable(String name) {
		try {
			return SqlExecutor.selectSingleValue(viewContext, "select count(*) from XCNF_VARIABLE where USER_NAME=? and VAR_NAME=?", Integer.class, user, name) > 0;
		} catch (SQLException failure) {
			throw new IllegalStateException("can't read variable " + name, failure);
		}
	}

	/** Creates the variable without a value; fails if it exists. */
	public void createVariable(String name) throws SQLException {
		SqlExecutor.executeCmd(viewContext, "insert into XCNF_VARIABLE(USER_NAME,VAR_NAME)values(?,?)", user, name);
	}

	/** Sets the value of an existing variable. */
	public void setValue(String name, String value) throws SQLException {
		SqlExecutor.executeCmd(viewContext, "update XCNF_VARIABLE set VAR_VALUE=? where USER_NAME=? and VAR_NAME=?", value, user, name);
	}

}
