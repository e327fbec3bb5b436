/*
 * Ant task that upgrades each selected view in turn with a new UpgradeProcessor and echoes one
 * line per view ending in succeeded or failed.
 */
package xcnf.tools.ant;

import java.util.List;

import xcnf.tools.view.panel.cmd.UpgradeException;
import xcnf.tools.view.panel.cmd.UpgradeProcessor;

public final class ViewUpgradeTask extends AbstractViewProcessingTask {

	private boolean fail, failFast;

	public final void setFail(boolean fail) {
		this.fail = fail;
	}

	public final void setFailFast(boolean failFast) {
		this.failFast = failFast;
	}

	@Override
	protected void executeInViewContext(List<String> viewNamesToProcess) throws UpgradeException {
		AntProgressTracker progressTracker = new AntProgressTracker();
		// With failFast the first failure is rethrown at once. Otherwise every view is tried and
		// only the last failure is kept, which is thrown at the end only if fail is set.
		UpgradeException recentUpgradeFailure = null;

		for (String viewName : viewNamesToProcess) {
			progressTracker.info("Upgrade of View " + viewName, true);

			try {
				new UpgradeProcessor(viewContext).upgradeView(viewName);

				progressTracker.info(" succeeded!");
			} catch (UpgradeException failure) {
				progressTracker.info(" failed!");

				if (failFast) {
					throw failure;
				} else {
					recentUpgradeFailure = failure;
				}
			}
		}

		if (fail && recentUpgradeFailure != null) {
			throw recentUpgradeFailure;
		}
	}

}
