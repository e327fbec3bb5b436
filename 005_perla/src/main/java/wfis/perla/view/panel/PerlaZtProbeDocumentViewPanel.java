package wfis.perla.view.panel;

import java.nio.file.Path;
import java.util.Objects;

import xcnf.core.view.panel.SimpleViewPanel;

/**
 * The documents (image files) of a probe. The files lie in the document directory under the
 * user's PERLA directory (system property perla.userhome), each named by its DOCUMENT_ID.
 */
public class PerlaZtProbeDocumentViewPanel extends SimpleViewPanel {

	private static final long serialVersionUID = 1L;

	public static Path getPathToDocumentDirectory() {
		return Path.of(Objects.requireNonNull(System.getProperty("perla.userhome"), "perla.userhome must be set"), "documents");
	}

}
