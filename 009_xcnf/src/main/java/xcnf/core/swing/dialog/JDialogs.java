package xcnf.core.swing.dialog;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.Future;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.context.ViewContext;

/**
 * Dialog building blocks that follow the platform's conventions.
 */
public final class JDialogs {

	private JDialogs() {
	}

	/** Whether the look and feel puts the confirming button last (right), as GTK and macOS do. */
	public static boolean isOptionYesLast() {
		return UIManager.getBoolean("OptionPane.isYesLast");
	}

	/** The OK and cancel buttons side by side, equally wide, in the platform's order. */
	public static Component newOkCancelOptionPane(JButton okButton, JButton cancelButton) {
		JPanel panel = new JPanel(new GridLayout(1, 2, 5, 0));
		panel.add(isOptionYesLast() ? cancelButton : okButton);
		panel.add(isOptionYesLast() ? okButton : cancelButton);
		return panel;
	}

	/** A verbose, cancellable progress dialog over the main frame. */
	public static Supplier<AbstractVerboseProgressDialog> newVerboseCancellableProgressDialogFactory(ViewContext viewContext,
			String title, AbstractVerboseProgressDialog.ProgressMeterColumnsOption... options) {
		return newVerboseCancellableProgressDialogFactory(DialogContext.builder(viewContext).owner(Global.getMainFrame()).title(title).build(),
				options);
	}

	/**
	 * Creates dialogs for SwingWorkers.doInBackgroundVerboseCancellable: the log shows the task's
	 * messages and, at the end, its failure; the cancel button interrupts the task, and the dialog
	 * stays open after the task until the user closes it (after a cancel it closes by itself).
	 */
	public static Supplier<AbstractVerboseProgressDialog> newVerboseCancellableProgressDialogFactory(DialogContext context,
			AbstractVerboseProgressDialog.ProgressMeterColumnsOption... options) {
		return () -> new VerboseCancellableProgressDialog(context, options);
	}

	private static final class VerboseCancellableProgressDialog extends AbstractVerboseProgressDialog {

		private static final long serialVersionUID = 1L;

		private final JButton button = new JButton(Labels.cancelLabel());
		private transient Future<?> task;
		private boolean finished;

		VerboseCancellableProgressDialog(DialogContext context, ProgressMeterColumnsOption... options) {
			super(context, options);
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent event) {
					buttonPressed();
				}
			});
			button.addActionListener(event -> buttonPressed());
			getButtonPanel().add(button);
			pack();
			setLocationRelativeTo(context.getOwner());
		}

		@Override
		public void start(Future<?> value) {
			task = value;
		}

		private void buttonPressed() {
			if (finished) {
				dispose();
			} else if (task != null && task.cancel(true)) {
				button.setEnabled(false);
				issue("Abbruch ...");
			}
		}

		@Override
		public void finish(Throwable failure) {
			finished = true;
			if (task != null && task.isCancelled()) {
				dispose();
				return;
			}
			getProgressBar().setIndeterminate(false);
			if (failure != null) {
				issue("Fehler");
				info("Fehler: " + failure);
				for (Throwable cause = failure.getCause(); cause != null && cause != cause.getCause(); cause = cause.getCause()) {
					info("  Ursache: " + cause);
				}
			}
			button.setText("Schlie\u00dfen");
			button.setEnabled(true);
		}

	}

}
