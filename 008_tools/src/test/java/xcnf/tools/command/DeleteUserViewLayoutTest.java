/*
 * Checks DeleteUserViewLayout on a schema built from the shipped scripts. Before each test, five
 * views get a layout row for each of two profiles and two contexts, 5 × 2 × 2 = 20 rows. The
 * command takes an exact name, a LIKE pattern or a regular expression. It must remove only the
 * matching rows of profile 5 in context '*' and return how many it removed.
 */
package xcnf.tools.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.Configuration;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.tools.UpgradeTestDatabase;

class DeleteUserViewLayoutTest {

	private static final int USER_PROFILE = 5;

	@TempDir
	Path directory;

	private ViewContext context;

	@BeforeEach
	void layoutsOnShippedSchema() throws Exception {
		context = new ViewContext(new XCNFDataSource(UpgradeTestDatabase.shipped(directory), "app_user", "CHANGE_ME"), Map.of());
		for (String view : List.of("ABC_1", "ABCX1", "ABC_2", "ABD", "XY")) {
			for (int profile : new int[] { Configuration.DEFAULT_LAYOUT_PROFILE_NR, USER_PROFILE }) {
				for (String layoutContext : List.of("*", "other")) {
					SqlExecutor.executeCmd(context, "insert into XCNF_VIEW_LAYOUT(VIEW_NAME,PROFILE_NR,CONTEXT)values(?,?,?)", view, profile, layoutContext);
				}
			}
		}
	}

	@AfterEach
	void destroy() {
		context.destroy();
	}

	private List<String> userLayoutViews() throws Exception {
		// Lists the views that still have a profile-5 layout in context '*', sorted, so each
		// delete can be checked against the expected rest.
		return SqlExecutor.selectList(context, "select VIEW_NAME from XCNF_VIEW_LAYOUT where PROFILE_NR=? and CONTEXT='*' order by 1", String.class, USER_PROFILE);
	}

	@Test
	void deletesUserLayoutsByExactNameLikePatternAndRegularExpression() throws Exception {
		Command command = new DeleteUserViewLayout(context.getDataSource());

		assertEquals(1, command.execute("ABC_1"));
		assertEquals(List.of("ABCX1", "ABC_2", "ABD", "XY"), userLayoutViews());

		// ABC% matches ABCX1 and ABC_2 here, since ABC_1 is already gone, which gives 2.
		assertEquals(2, command.execute("ABC%"));
		assertEquals(List.of("ABD", "XY"), userLayoutViews());

		// ^A.D$ is no LIKE pattern, but as a regular expression it matches ABD alone among the
		// remaining views.
		assertEquals(1, command.execute("^A.D$"));
		assertEquals(List.of("XY"), userLayoutViews());

		// The 15 rows that belong to another profile or another context are all still there: 20
		// minus the 5 user rows.
		assertEquals(15, SqlExecutor.selectSingleValue(context, "select count(*) from XCNF_VIEW_LAYOUT where PROFILE_NR!=? or CONTEXT!='*'", Integer.class, USER_PROFILE));
	}

	@Test
	void databaseFailureBecomesCommandExecutionException() {
		// The pattern (unclosed is chosen to make the database call fail. The test expects that
		// failure to surface as CommandExecutionException.
		assertThrows(CommandExecutionException.class, () -> new DeleteUserViewLayout(context.getDataSource()).execute("(unclosed"));
	}

}
