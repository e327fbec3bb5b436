package xcnf.core.swing.dialog;

import java.awt.Window;
import java.nio.file.Path;

import xcnf.core.context.ViewContext;

/**
 * What a dialog is opened with: its owner window, its title and the file it is about (may be
 * null); it is built for a view context.
 */
public final class DialogContext {

	private final Window owner;
	private final String title;
	private final Path path;

	private DialogContext(Builder builder) {
		owner = builder.owner;
		title = builder.title;
		path = builder.path;
	}

	public static Builder builder(ViewContext viewContext) {
		return new Builder();
	}

	public Window getOwner() {
		return owner;
	}

	public String getTitle() {
		return title;
	}

	public Path getPath() {
		return path;
	}

	public static final class Builder {

		private Window owner;
		private String title;
		private Path path;

		private Builder() {
		}

		public Builder owner(Window value) {
			owner = value;
			return this;
		}

		public Builder title(String value) {
			title = value;
			return this;
		}

		public Builder path(Path value) {
			path = value;
			return this;
		}

		public DialogContext build() {
			return new DialogContext(this);
		}

	}

}
