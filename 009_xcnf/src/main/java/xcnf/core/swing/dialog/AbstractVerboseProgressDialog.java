package xcnf.core.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.concurrent.Future;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.Utilities;

/**
 * A modal dialog that follows a background task: the current step, a progress meter and the log
 * of the task's messages. The tracker methods may be called from any thread. Subclasses put their
 * buttons into {@link #getButtonPanel()} and decide what happens at {@link #start(Future)} and
 * {@link #finish(Throwable)}.
 */
public abstract class AbstractVerboseProgressDialog extends JDialog implements ProgressTracker {

	private static final long serialVersionUID = 1L;

	private static final int DEFAULT_COLUMNS = 80;

	/** The width of the log in characters. */
	public static final class ProgressMeterColumnsOption {

		private final int columns;

		private ProgressMeterColumnsOption(int columns) {
			this.columns = columns;
		}

		public static ProgressMeterColumnsOption of(int columns) {
			return new ProgressMeterColumnsOption(columns);
		}

		public int getColumns() {
			return columns;
		}

	}

	private final JLabel stepLabel = new JLabel(" ");
	private final JProgressBar progressBar = new JProgressBar();
	private final JTextArea logArea;
	private final JPanel buttonPanel = new JPanel();

	protected AbstractVerboseProgressDialog(DialogContext context, ProgressMeterColumnsOption... options) {
		super(context.getOwner(), context.getTitle(), ModalityType.APPLICATION_MODAL);
		int columns = DEFAULT_COLUMNS;
		for (ProgressMeterColumnsOption option : options) {
			columns = option.getColumns();
		}
		logArea = new JTextArea(20, columns);
		logArea.setEditable(false);
		logArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, logArea.getFont().getSize()));
		progressBar.setIndeterminate(true);

		JPanel meterPanel = new JPanel(new BorderLayout(0, 5));
		if (context.getPath() != null) {
			meterPanel.add(new JLabel(context.getPath().toString()), BorderLayout.NORTH);
		}
		meterPanel.add(stepLabel, BorderLayout.CENTER);
		meterPanel.add(progressBar, BorderLayout.SOUTH);

		JPanel content = new JPanel(new BorderLayout(0, 5));
		content.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		content.add(meterPanel, BorderLayout.NORTH);
		content.add(new JScrollPane(logArea), BorderLayout.CENTER);
		content.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(content);
	}

	/** Called on the EDT before the dialog is shown, with the task it follows. */
	public abstract void start(Future<?> task);

	/** Called on the EDT once the task has ended; the failure is null when it did not fail. */
	public abstract void finish(Throwable failure);

	protected JPanel getButtonPanel() {
		return buttonPanel;
	}

	protected JProgressBar getProgressBar() {
		return progressBar;
	}

	@Override
	public void issue(String message) {
		Utilities.runOnEdt(() -> stepLabel.setText(message == null || message.isEmpty() ? " " : message));
	}

	@Override
	public void setMaximum(int maximum) {
		Utilities.runOnEdt(() -> progressBar.setMaximum(maximum));
	}

	@Override
	public void setIndeterminate(boolean indeterminate) {
		Utilities.runOnEdt(() -> progressBar.setIndeterminate(indeterminate));
	}

	@Override
	public void setPercentPainted(boolean percentPainted) {
		Utilities.runOnEdt(() -> progressBar.setStringPainted(percentPainted));
	}

	@Override
	public void increaseValue() {
		Utilities.runOnEdt(() -> progressBar.setValue(progressBar.getValue() + 1));
	}

	@Override
	public void info(String message, boolean continued) {
		Utilities.runOnEdt(() -> {
			logArea.append(String.valueOf(message));
			if (!continued) {
				logArea.append("\n");
			}
			logArea.setCaretPosition(logArea.getDocument().getLength());
		});
	}

}
