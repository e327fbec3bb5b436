package xcnf.tools.ant;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import xcnf.core.context.ViewContext;
import xcnf.tools.main.AbstractMain;

/**
 * An Ant task that works in a view context: it connects with the xcnf.* system properties as
 * {@link AbstractMain#supplyDefaultViewContext()} does, runs {@link #executeInViewContext()} and
 * destroys the context afterwards. A failure fails the build.
 */
public abstract class BaseXcnfTask extends Task {

	protected ViewContext viewContext;

	@Override
	public void execute() throws BuildException {
		try {
			viewContext = AbstractMain.supplyDefaultViewContext();
			executeInViewContext();
		} catch (BuildException failure) {
			throw failure;
		} catch (Exception failure) {
			throw new BuildException(failure.getMessage(), failure, getLocation());
		} finally {
			if (viewContext != null) {
				viewContext.destroy();
				viewContext = null;
			}
		}
	}

	/**
	 * Does the task's work in {@link #viewContext}.
	 *
	 * @throws Exception
	 *             any failure; it fails the build.
	 */
	protected abstract void executeInViewContext() throws Exception;

}
