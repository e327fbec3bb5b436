package xcnf.core.view.xde.imports;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import xcnf.core.view.xde.ViewData;

/**
 * Reads XDE files (see {@link ViewData}) and writes their rows into their views through a
 * {@link ViewModelFiller}.
 */
public class ViewDataImport {

	/** A file could not be read or its rows could not be written. */
	public static class ImportException extends IOException {

		private static final long serialVersionUID = 1L;

		public ImportException(String message, Throwable cause) {
			super(message, cause);
		}

		public ImportException(Throwable cause) {
			super(cause);
		}

	}

	private final ViewModelFiller filler;

	public ViewDataImport(ViewModelFiller filler) {
		this.filler = filler;
	}

	/** Imports the file {@code <base>.xml} of the directory: its view's rows and its links' rows. */
	public void read(Path directory, String base) throws ImportException {
		read(load(directory, base));
	}

	/** Imports the data: its view's rows and its links' rows. */
	public void read(ViewData data) throws ImportException {
		readAll(List.of(data));
	}

	/** Imports the data one after the other, then the links the filler deferred. */
	void readAll(List<ViewData> data) throws ImportException {
		for (ViewData viewData : data) {
			filler.fill(viewData);
		}
		filler.fillDeferredLinks();
	}

	/** The content of {@code <base>.xml} in the directory, e.g. to look at its metadata before importing it. */
	public static ViewData load(Path directory, String base) throws ImportException {
		return load(directory.resolve(base + ViewData.EXTENSION));
	}

	static ViewData load(Path file) throws ImportException {
		try {
			return ViewData.read(file);
		} catch (IOException failure) {
			throw new ImportException(failure.getMessage(), failure);
		}
	}

}
