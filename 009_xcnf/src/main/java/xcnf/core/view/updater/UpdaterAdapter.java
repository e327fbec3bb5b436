package xcnf.core.view.updater;

import xcnf.core.view.model.ViewModel;

/**
 * Work a view runs around storing its rows (class named in XCNF_VIEW.UPDATER). Both run in the
 * save's transaction: before the changed rows are written and after. This adapter does nothing.
 */
public class UpdaterAdapter {

	public void updateBeforeStore(ViewModel model) throws UpdaterException {
	}

	public void updateAfterStore(ViewModel model) throws UpdaterException {
	}

}
