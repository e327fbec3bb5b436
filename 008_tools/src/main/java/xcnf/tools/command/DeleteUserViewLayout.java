/*
 * Command that deletes XCNF_VIEW_LAYOUT rows for context "*" whose view name fits a pattern,
 * except rows with the default layout profile number, and wraps SQL failures in
 * CommandExecutionException.
 */
package xcnf.tools.command;

import com.google.common.base.Preconditions;

import java.sql.SQLException;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import xcnf.core.Configuration;
import xcnf.core.jdbc.SqlExecutor;

public final class DeleteUserViewLayout implements Command {

	private static final String SQL_EQUALS = "delete from XCNF_VIEW_LAYOUT where PROFILE_NR!=? and context=? and VIEW_NAME=?";
	private static final String SQL_LIKE = "delete from XCNF_VIEW_LAYOUT where PROFILE_NR!=? and context=? and VIEW_NAME like ?";
	private static final String SQL_REGEX_LIKE = "delete from XCNF_VIEW_LAYOUT where PROFILE_NR!=? and context=? and REGEXP_LIKE(VIEW_NAME,?)";

	private static final Pattern SQL_EQUALS_PATTERN = Pattern.compile("[a-zA-Z0-9_]+");
	private static final Pattern SQL_LIKE_PATTERN = Pattern.compile("[a-zA-Z0-9_%]+");

	private final DataSource dataSource;

	public DeleteUserViewLayout(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public Object execute(Object... args) throws CommandExecutionException {
		Preconditions.checkPositionIndex(0, Objects.requireNonNull(args).length);

		try {
			// args[0] must be a String. Any other type throws ClassCastException, and a null name
			// makes the pattern matching throw.
			String namePattern = (String) args[0];

			return SqlExecutor.executeCmd(
					dataSource,
					sqlForNamePattern(namePattern),
					Configuration.DEFAULT_LAYOUT_PROFILE_NR, "*", namePattern
			);
		} catch (SQLException commandExecutionFailure) {
			throw new CommandExecutionException(commandExecutionFailure);
		}
	}

	/**
	 * Picks the simplest comparison the pattern allows. "VIEW_A" (only letters, digits and
	 * underscore) uses equality, "VIEW%" uses like, and anything else, such as "V.*", uses
	 * REGEXP_LIKE. Because equality is tested first, an underscore acts as a like wildcard only
	 * when a percent sign is also present.
	 */
	private static String sqlForNamePattern(String pattern) {
		if (SQL_EQUALS_PATTERN.matcher(pattern).matches()) {
			return SQL_EQUALS;
		}

		if (SQL_LIKE_PATTERN.matcher(pattern).matches()) {
			return SQL_LIKE;
		}

		return SQL_REGEX_LIKE;
	}

}
