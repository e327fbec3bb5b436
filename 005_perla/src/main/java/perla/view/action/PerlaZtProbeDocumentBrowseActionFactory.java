/*
 * Supplies a document browse action that resolves every block to no document and is created
 * disabled; the params argument is ignored.
 */
package perla.view.action;

import java.util.Optional;

import javax.swing.Action;

import wfis.view.action.ZtProbeDocumentBrowseActionFactory;

import xcnf.core.view.panel.ViewPanel;

public final class PerlaZtProbeDocumentBrowseActionFactory extends ZtProbeDocumentBrowseActionFactory {

	@Override
	public Action createAction(ViewPanel viewPanel, String params) {
		final Action browseAction = new DocumemtBrowseAction(viewPanel, block -> Optional.empty());
		browseAction.setEnabled(false);
		return browseAction;
	}

}
