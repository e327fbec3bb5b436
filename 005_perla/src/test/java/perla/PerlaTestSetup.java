package perla;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.xml.ws.Endpoint;

import xcnf.core.db.DatabaseSetup;
import xcnf.stubs.signin.SignInStandIn;

/** The PERLA database made from the shipped scripts, the sign-in stand-in for it, and answers to dialogs. */
final class PerlaTestSetup {

	private PerlaTestSetup() {
	}

	/** Creates the database in the directory, publishes the sign-in stand-in for it and sets xcnf.auth.wsdl. */
	static Endpoint createDatabaseAndSignIn(Path directory) throws Exception {
		String url = "jdbc:h2:file:" + directory.resolve("xcnf") + DatabaseSetup.SETTINGS;
		DatabaseSetup.setup(url, "sa", "");
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Endpoint signIn = SignInStandIn.publish(port, url);
		System.setProperty("xcnf.auth.wsdl", "http://localhost:" + port + SignInStandIn.PATH + "?wsdl");
		return signIn;
	}

	/** Clicks the button of that text in a dialog. */
	static Function<Dialog, Boolean> click(String buttonText) {
		return dialog -> {
			for (AbstractButton button : find(dialog, AbstractButton.class)) {
				if (buttonText.equals(button.getText())) {
					SwingUtilities.invokeLater(button::doClick);
					return true;
				}
			}
			return false;
		};
	}

	/** Approves the file proposed in a file dialog. */
	static Function<Dialog, Boolean> approve() {
		return dialog -> {
			List<JFileChooser> choosers = find(dialog, JFileChooser.class);
			choosers.forEach(chooser -> SwingUtilities.invokeLater(chooser::approveSelection));
			return !choosers.isEmpty();
		};
	}

	/** Chooses the file in a file dialog. */
	static Function<Dialog, Boolean> approve(Path file) {
		return dialog -> {
			List<JFileChooser> choosers = find(dialog, JFileChooser.class);
			choosers.forEach(chooser -> SwingUtilities.invokeLater(() -> {
				chooser.setSelectedFile(file.toFile());
				chooser.approveSelection();
			}));
			return !choosers.isEmpty();
		};
	}

	/**
	 * Answers the next dialogs that show, one step each, in a background thread; returns the titles
	 * of the dialogs answered.
	 */
	@SafeVarargs
	static List<String> answer(Function<Dialog, Boolean>... steps) {
		List<String> titles = new CopyOnWriteArrayList<>();
		Thread answering = new Thread(() -> {
			for (Function<Dialog, Boolean> step : steps) {
				boolean done = false;
				for (int tries = 0; tries < 400 && !done; tries++) {
					for (Window window : Window.getWindows()) {
						if (!done && window instanceof Dialog && window.isShowing() && step.apply((Dialog) window)) {
							titles.add(((Dialog) window).getTitle());
							done = true;
						}
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException interrupted) {
						return;
					}
				}
				// let the answered dialog close before the next step looks
				try {
					Thread.sleep(300);
				} catch (InterruptedException interrupted) {
					return;
				}
			}
		});
		answering.setDaemon(true);
		answering.start();
		return titles;
	}

	static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : container.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}

}
