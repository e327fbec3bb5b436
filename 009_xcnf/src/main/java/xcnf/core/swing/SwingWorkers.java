package xcnf.core.swing;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.swing.dialog.AbstractVerboseProgressDialog;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.swing.progress.ProgressTrackerAdapter;

/**
 * Runs work off the EDT and hands its result back to the caller, who waits for it. Called on the
 * EDT, a modal dialog keeps the screen painted and blocks other input meanwhile; called off the
 * EDT, the work runs in the calling thread. A failure of the work arrives as ExecutionException
 * with the failure as cause; a cancelled work as CancellationException, once it has ended.
 */
public final class SwingWorkers {

	private static final Logger logger = LoggerFactory.getLogger(SwingWorkers.class);

	private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "SwingWorkers-" + THREAD_COUNT.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	});

	private SwingWorkers() {
	}

	/** Runs the function (with a null input) in the background and returns its result. */
	public static <I, O> O doInBackground(Function<I, O> function) throws ExecutionException {
		return waitFor(() -> function.apply(null), false);
	}

	/** Like {@link #doInBackground}, with a button to cancel (interrupt) the work. */
	public static <I, O> O doInBackgroundCancellable(Function<I, O> function) throws ExecutionException, CancellationException {
		return waitFor(() -> function.apply(null), true);
	}

	/**
	 * Runs the function in the background with a dialog of the factory as its progress tracker;
	 * the dialog shows the progress, the messages and the failure.
	 */
	public static <O> O doInBackgroundVerboseCancellable(Function<? super ProgressTracker, O> function,
			Supplier<? extends AbstractVerboseProgressDialog> dialogFactory) throws ExecutionException, CancellationException {
		if (!SwingUtilities.isEventDispatchThread() || GraphicsEnvironment.isHeadless()) {
			return waitFor(() -> function.apply(newLoggingTracker()), false);
		}
		AbstractVerboseProgressDialog dialog = dialogFactory.get();
		FutureTask<O> task = new FutureTask<>(() -> function.apply(dialog));
		dialog.start(task);
		EXECUTOR.execute(() -> {
			try {
				task.run();
			} finally {
				SwingUtilities.invokeLater(() -> dialog.finish(failureOf(task)));
			}
		});
		dialog.setVisible(true);
		return resultOf(task);
	}

	private static <O> O waitFor(Callable<O> work, boolean cancellable) throws ExecutionException {
		FutureTask<O> task = new FutureTask<>(work);
		if (!SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else if (GraphicsEnvironment.isHeadless()) {
			EXECUTOR.execute(task);
		} else {
			JDialog dialog = newWaitDialog(task, cancellable);
			EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					SwingUtilities.invokeLater(dialog::dispose);
				}
			});
			dialog.setVisible(true);
		}
		return resultOf(task);
	}

	/** A modal dialog with a running meter and, when cancellable, a button that cancels the task. */
	private static JDialog newWaitDialog(Future<?> task, boolean cancellable) {
		Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		JDialog dialog = new JDialog(owner != null ? owner : Global.getMainFrame(), "Bitte warten", JDialog.DEFAULT_MODALITY_TYPE);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		JLabel label = new JLabel("Bitte warten ...");
		JProgressBar meter = new JProgressBar();
		meter.setIndeterminate(true);
		JPanel content = new JPanel(new BorderLayout(0, 7));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(label, BorderLayout.NORTH);
		content.add(meter, BorderLayout.CENTER);
		if (cancellable) {
			JButton cancel = new JButton(Labels.cancelLabel());
			Runnable doCancel = () -> {
				if (task.cancel(true)) {
					cancel.setEnabled(false);
					label.setText("Abbruch ...");
				}
			};
			cancel.addActionListener(event -> doCancel.run());
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent event) {
					doCancel.run();
				}
			});
			JPanel buttons = new JPanel();
			buttons.add(cancel);
			content.add(buttons, BorderLayout.SOUTH);
		}
		dialog.setContentPane(content);
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		return dialog;
	}

	private static Throwable failureOf(Future<?> task) {
		try {
			resultOf(task);
			return null;
		} catch (ExecutionException failure) {
			return failure.getCause();
		} catch (CancellationException cancelled) {
			return null;
		}
	}

	/** The task's result, waiting for it without giving in to interrupts. */
	private static <O> O resultOf(Future<O> task) throws ExecutionException {
		boolean interrupted = false;
		try {
			while (true) {
				try {
					return task.get();
				} catch (InterruptedException interrupt) {
					interrupted = true;
				}
			}
		} finally {
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Follows a verbose work that runs without a dialog: its messages go to the log. */
	private static ProgressTracker newLoggingTracker() {
		return new ProgressTrackerAdapter() {

			private final StringBuilder line = new StringBuilder();

			@Override
			public void issue(String message) {
				logger.info(message);
			}

			@Override
			public void info(String message, boolean continued) {
				line.append(message);
				if (!continued) {
					logger.info(line.toString());
					line.setLength(0);
				}
			}

		};
	}

}
