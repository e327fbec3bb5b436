package wfis.perla.view.panel;

import java.nio.file.Path;

import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import perla.AbstractPERLA;
import wfis.view.action.ZtProbeDocumentBrowseActionFactory;
import xcnf.core.configurable.ConfigTypeImporter;
import xcnf.core.view.panel.SimpleViewPanel;

/**
 * The documents (image files) of a probe. The files lie in the document directory under the
 * user's PERLA directory (system property perla.userhome), each named by its DOCUMENT_ID.
 */
public class PerlaZtProbeDocumentViewPanel extends SimpleViewPanel {

	private static final long serialVersionUID = 1L;

	/** The class of the browse action's factory (PANEL_PARAMS), null for none. */
	private String browseActionFactory;

	@Override
	public void parseParams(String params) {
		browseActionFactory = params == null || params.isBlank() ? null : params.trim();
	}

	/** Builds the panel; the browse action of the factory goes into the table's context menu. */
	@Override
	public void init() {
		super.init();
		if (browseActionFactory != null) {
			try {
				ConfigTypeImporter importer = new ConfigTypeImporter();
				getContextMenu().add(importer.newInstance(importer.loadClass(browseActionFactory).asSubclass(ZtProbeDocumentBrowseActionFactory.class), null,
						getViewContext()).createAction(this, null));
			} catch (ReflectiveOperationException | ConfigurationException failure) {
				throw new IllegalStateException("can't create the browse action of " + browseActionFactory, failure);
			}
		}
	}

	public static Path getPathToDocumentDirectory() {
		return AbstractPERLA.getPathToUserhome().resolve("documents");
	}

}
