package xcnf.core.swing.dialog;

import java.awt.Window;
import java.nio.file.Path;

import xcnf.core.context.ViewContext;

/**
 * What a dialog is opened with: the view context, its owner window, its title and the file it is
 * about (may be null).
 */
public final class DialogContext {

	private final ViewContext viewContext;
	private final Window owner;
	private final String title;
	private final Path path;

	private DialogContext(Builder builder) {
		viewContext = builder.viewContext;
		owner = builder.owner;
		title = builder.title;
		path = builder.path;
	}

	public static Builder builder(ViewContext viewContext) {
		return new Builder(viewContext);
	}

	public ViewContext getViewContext() {
		return viewContext;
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

		private final ViewContext viewContext;
		private Window owner;
		private String title;
		private Path path;

		private Builder(ViewContext viewContext) {
			this.viewContext = viewContext;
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
