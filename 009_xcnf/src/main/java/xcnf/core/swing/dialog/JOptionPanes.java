/*
 * Shows questions and error dialogs through JOptionPane. ask maps the caller's options to buttons
 * in enum order and maps the chosen index back to an Option. showErrorDialog logs first; only with
 * a display does it build a panel of message, reason and stack trace and show it through
 * Utilities.runOnEdt.
 */
package xcnf.core.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.util.Utilities;

/**
 * Questions and error messages.
 */
public final class JOptionPanes {

	private static final Logger logger = LoggerFactory.getLogger(JOptionPanes.class);

	/** The answers of {@link #ask}, in the order of their buttons. */
	public enum Option {
		YES("Ja"), NO("Nein"), CANCEL(Labels.cancelLabel());

		private final String label;

		Option(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	private JOptionPanes() {
	}

	/**
	 * Asks with a button per option, the first option preselected. Closing the dialog answers
	 * CANCEL.
	 */
	public static Option ask(Component parent, String message, String title, Option... options) {
		// Sorting a copy puts the buttons in YES, NO, CANCEL order whatever order the caller
		// passed, while options[0] still picks the preselected button.
		Option[] buttons = options.clone();
		Arrays.sort(buttons);
		int answer = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, buttons, options.length > 0 ? options[0] : null);
		// The index counts into the sorted buttons: options NO, YES give buttons YES, NO, so index
		// 1 returns NO; any negative index yields CANCEL.
		return answer < 0 ? Option.CANCEL : buttons[answer];
	}

	/** Logs the failure and shows the message with the failure's details. */
	public static void showErrorDialog(Component parent, String message, String title, Throwable failure, ViewContext viewContext) {
		logger.error(message, failure);
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		JPanel panel = new JPanel(new BorderLayout(0, 7));
		panel.add(new JLabel(message), BorderLayout.NORTH);
		if (failure != null) {
			// An ExecutionException from background work wraps the real failure, so its cause's
			// message is shown, while the trace below covers the whole failure.
			Throwable reason = failure instanceof ExecutionException && failure.getCause() != null ? failure.getCause() : failure;
			panel.add(new JLabel(String.valueOf(reason.getLocalizedMessage())), BorderLayout.CENTER);
			StringWriter trace = new StringWriter();
			failure.printStackTrace(new PrintWriter(trace));
			JTextArea details = new JTextArea(trace.toString(), 10, 60);
			details.setEditable(false);
			details.setCaretPosition(0);
			panel.add(new JScrollPane(details), BorderLayout.SOUTH);
		}
		Utilities.runOnEdt(() -> JOptionPane.showMessageDialog(parent, panel, title, JOptionPane.ERROR_MESSAGE));
	}

}
