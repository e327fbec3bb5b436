// Stand-in for wfis.view.action.ZtProbeDocumentBrowseActionFactory of the WFIS view library PERLA
// uses (not part of this code base): makes the action of a probe's document panel that opens the
// document of the selected row (the panel names the factory in its PANEL_PARAMS).
package wfis.view.action;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Action;

import xcnf.core.Global;
import xcnf.core.swing.JTables;
import xcnf.core.view.panel.ViewPanel;

public abstract class ZtProbeDocumentBrowseActionFactory {

	/** The browse action of the document panel; params are the factory's parameters (may be null). */
	public abstract Action createAction(ViewPanel viewPanel, String params);

	/** Opens the file the resolver finds for the selected model row, in the system's viewer. */
	public static class DocumemtBrowseAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private final transient ViewPanel viewPanel;
		private final transient Function<Integer, Optional<Path>> resolver;

		public DocumemtBrowseAction(ViewPanel viewPanel, Function<Integer, Optional<Path>> resolver) {
			super("Dokument anzeigen");
			this.viewPanel = viewPanel;
			this.resolver = resolver;
		}

		@Override
		public void actionPerformed(ActionEvent event) {
			int row = JTables.selectedModelRowOf(viewPanel.getJTable());
			if (row < 0) {
				return;
			}
			try {
				Optional<Path> document = resolver.apply(row);
				if (document.isPresent()) {
					Desktop.getDesktop().open(document.get().toFile());
				}
			} catch (IOException | RuntimeException failure) {
				Global.err(viewPanel.getViewContext(), "Das Dokument kann nicht angezeigt werden.", failure);
			}
		}

	}

}
