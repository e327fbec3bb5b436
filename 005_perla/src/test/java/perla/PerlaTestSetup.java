package perla;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.xml.ws.Endpoint;

import xcnf.core.context.ViewContext;
import xcnf.core.db.DatabaseSetup;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.stubs.signin.SignInStandIn;

/** The PERLA database made from the shipped scripts, the sign-in stand-in for it, the emptying of its tables, answers to dialogs and the disposal of windows. */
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

	/** Deletes the rows of the tables, one table after the other. */
	static void deleteFrom(ViewContext context, String... tables) throws Exception {
		for (String table : tables) {
			SqlExecutor.executeCmd(context, "delete from " + table);
		}
	}

	/** Disposes all windows, on the event dispatch thread. */
	static void disposeWindows() throws Exception {
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	/** Clicks the button of that text in a dialog. */
	static Function<Dialog, Runnable> click(String buttonText) {
		return dialog -> find(dialog, AbstractButton.class).stream().filter(button -> buttonText.equals(button.getText())).findFirst()
				.<Runnable>map(button -> button::doClick).orElse(null);
	}

	/** Approves the file proposed in a file dialog. */
	static Function<Dialog, Runnable> approve() {
		return dialog -> find(dialog, JFileChooser.class).stream().findFirst().<Runnable>map(chooser -> chooser::approveSelection).orElse(null);
	}

	/** Chooses the file in a file dialog. */
	static Function<Dialog, Runnable> approve(Path file) {
		return dialog -> find(dialog, JFileChooser.class).stream().findFirst().<Runnable>map(chooser -> () -> {
			chooser.setSelectedFile(file.toFile());
			chooser.approveSelection();
		}).orElse(null);
	}

	private static Thread answering;

	/**
	 * Answers the next dialogs that show, one step each, in a background thread that ends the one
	 * of the call before: a step gives the answer to a dialog, run on the event dispatch thread, or
	 * null when the dialog is not the one. Returns the titles of the dialogs answered, each added
	 * before its answer runs.
	 */
	@SafeVarargs
	static synchronized List<String> answer(Function<Dialog, Runnable>... steps) {
		List<String> titles = new CopyOnWriteArrayList<>();
		if (answering != null) {
			answering.interrupt();
		}
		answering = new Thread(() -> {
			Map<Window, Long> shownSince = new IdentityHashMap<>();
			for (Function<Dialog, Runnable> step : steps) {
				boolean done = false;
				for (int tries = 0; tries < 400 && !done; tries++) {
					for (Window window : Window.getWindows()) {
						if (!window.isShowing()) {
							shownSince.remove(window);
							continue;
						}
						// a dialog is answered once it has been showing for a while: JOptionPane resets its value when shown
						long now = System.currentTimeMillis();
						boolean settled = now - shownSince.computeIfAbsent(window, shown -> now) >= 500;
						Runnable answer = done || !(window instanceof Dialog) || !settled ? null : step.apply((Dialog) window);
						if (answer != null) {
							titles.add(((Dialog) window).getTitle());
							SwingUtilities.invokeLater(answer);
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
