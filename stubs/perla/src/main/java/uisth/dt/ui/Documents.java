// Stand-in for uisth.dt.ui.Documents of the document library PERLA uses (not part of this code
// base): where the file of a document row lies.
package uisth.dt.ui;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.Optional;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class Documents {

	private Documents() {
	}

	/**
	 * The local file the row's document URL (in column urlColumn) points to; empty when the row has
	 * no URL, FileNotFoundException when the URL names no local file.
	 */
	public static Optional<Path> getDocumentUrlAsPath(ViewModel model, int row, String urlColumn)
			throws MalformedURLException, FileNotFoundException, URISyntaxException {
		String url = ViewModels.getValueAt(model, row, urlColumn, String.class);
		if (url == null || url.isBlank()) {
			return Optional.empty();
		}
		URI uri = new URI(url.trim());
		if (!"file".equalsIgnoreCase(uri.toURL().getProtocol())) {
			throw new FileNotFoundException("no local file: " + url);
		}
		return Optional.of(Path.of(uri));
	}

}
