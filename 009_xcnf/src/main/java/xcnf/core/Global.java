package xcnf.core;

import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.util.Utilities;

/**
 * Application-wide state (view context, main frame) and error reporting.
 */
public final class Global {

	private static final Logger logger = LoggerFactory.getLogger(Global.class);

	public enum ExitType {
		NORMAL(0), ERROR(1), FAULT(2);

		private final int statusCode;

		ExitType(int statusCode) {
			this.statusCode = statusCode;
		}

		public int getStatusCode() {
			return statusCode;
		}
	}

	private static volatile ViewContext viewContext;
	private static volatile JFrame mainFrame;

	private Global() {
	}

	public static void setViewContext(ViewContext context) {
		viewContext = context;
	}

	public static void setMainFrame(JFrame frame) {
		mainFrame = frame;
	}

	/** May be null while no main frame is set. */
	public static JFrame getMainFrame() {
		return mainFrame;
	}

	/** The Implementation-Version of the xcnf jar's manifest, "SNAPSHOT" when there is none. */
	public static String getImplementationVersion() {
		String version = Global.class.getPackage().getImplementationVersion();
		return version == null ? "SNAPSHOT" : version;
	}

	public static void err(Throwable throwable) {
		err(null, null, throwable);
	}

	public static void err(String message, Throwable throwable) {
		err(null, message, throwable);
	}

	public static void err(ViewContext context, Throwable throwable) {
		err(context, null, throwable);
	}

	/** Logs the error and shows it to the user in a dialog over the main frame (when there is a display). */
	public static void err(ViewContext context, Object message, Throwable throwable) {
		String text = message != null ? String.valueOf(message) : throwable != null ? String.valueOf(throwable.getMessage()) : "Fehler";
		logger.error(text, throwable);
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		Runnable show = () -> {
			StringWriter trace = new StringWriter();
			if (throwable != null) {
				throwable.printStackTrace(new PrintWriter(trace));
			}
			JTextArea details = new JTextArea(text + "\n\n" + trace, 20, 80);
			details.setEditable(false);
			JOptionPane.showMessageDialog(mainFrame, new JScrollPane(details), "Fehler", JOptionPane.ERROR_MESSAGE);
		};
		Utilities.runOnEdt(show);
	}

}
