/*
 * Runs ViewUpgradeTask as Ant would, from a generated build file, against a database that
 * UpgradeTestDatabase creates in the shared temporary directory. It checks what the task prints to
 * standard error and whether it ends the build with a BuildException. One sign-in endpoint over
 * that database serves the whole class and is stopped afterwards. The tests cover selection by
 * where, select and deselect, and the failfast and fail modes.
 */
package xcnf.tools.ant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.ws.Endpoint;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.tools.UpgradeTestDatabase;

class ViewUpgradeTaskTest {

	@TempDir
	static Path directory;

	private static Endpoint signIn;

	@BeforeAll
	static void signInOnDatabase() throws Exception {
		// The @TempDir field is static, so it is injected before this @BeforeAll method runs, and
		// the database kept there lasts for every test.
		signIn = UpgradeTestDatabase.publishSignIn(UpgradeTestDatabase.create(directory));
	}

	@AfterAll
	static void stopSignIn() {
		signIn.stop();
		// Cleared so that later test classes in the same JVM don't pick up this property.
		System.clearProperty("xcnf.auth.wsdl");
	}

	/** Runs a build file whose only target runs the task with these attributes; returns its output and failure. */
	private static Object[] run(String attributes) throws Exception {
		Path buildFile = Files.writeString(directory.resolve("build.xml"), "<project default=\"upgrade\">"
				+ "<taskdef name=\"xcnfupgrade\" classname=\"xcnf.tools.ant.ViewUpgradeTask\"/>"
				+ "<target name=\"upgrade\"><xcnfupgrade " + attributes + "/></target></project>");
		Project project = new Project();
		project.init();
		ProjectHelper.configureProject(project, buildFile.toFile());
		PrintStream err = System.err;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The task reports each view on System.err, so the stream is swapped for a buffer during
		// the run and restored in finally, even when the build fails.
		System.setErr(new PrintStream(output, true));
		try {
			project.executeTarget("upgrade");
			return new Object[] { output.toString(), null };
		} catch (BuildException failure) {
			// A failed build is returned, not thrown, so a test can check the output printed
			// before the failure as well as the failure's message.
			return new Object[] { output.toString(), failure };
		} finally {
			System.setErr(err);
		}
	}

	@Test
	void upgradesSelectedViewsAndReportsEach() throws Exception {
		Object[] result = run("where=\"VQ1 is not null\" select=\"UPG%\" deselect=\"%PLAIN\"");

		assertNull(result[1]);
		// The \r characters are stripped so the comparison also holds with Windows line
		// separators; the deselect pattern %PLAIN keeps UPG_PLAIN out.
		assertEquals("Upgrade of View UPG_JOIN succeeded!\nUpgrade of View UPG_MISSING failed!\n", result[0].toString().replace("\r", ""));
	}

	@Test
	void failfastStopsAtFirstFailureAndFailFailsAfterAll() throws Exception {
		Object[] failFast = run("select=\"UPG%\" failfast=\"true\"");
		assertEquals("Upgrade of view UPG_MISSING failed", ((BuildException) failFast[1]).getMessage());
		assertTrue(failFast[0].toString().endsWith("UPG_MISSING failed!" + System.lineSeparator()));

		Object[] fail = run("select=\"UPG%\" fail=\"true\"");
		assertEquals("Upgrade of view UPG_MISSING failed", ((BuildException) fail[1]).getMessage());
		// With fail alone the run goes past UPG_MISSING, so the last line printed is the later
		// UPG_PLAIN, and the BuildException comes only after all views.
		assertTrue(fail[0].toString().endsWith("UPG_PLAIN succeeded!" + System.lineSeparator()));
	}

}
