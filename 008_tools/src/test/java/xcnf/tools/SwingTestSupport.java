package xcnf.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Helpers for the tests that drive Swing components. */
public final class SwingTestSupport {

	private SwingTestSupport() {
	}

	/** Runs the task on the EDT, waits for it and returns its result or throws its exception. */
	public static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception thrown) {
				failure.set(thrown);
			}
		});
		if (failure.get() != null) {
			throw failure.get();
		}
		return result.get();
	}

	/** The components of the type inside the container, at any depth, in the order of the components. */
	public static <T> List<T> find(Container container, Class<T> type) {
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

	/** The enabled button of that text in the container. */
	public static Optional<AbstractButton> button(Container container, String text) {
		return find(container, AbstractButton.class).stream().filter(button -> text.equals(button.getText()) && button.isEnabled()).findFirst();
	}

	/** A step on a dialog: it applies when the dialog has an enabled button of that text (null: a file chooser). */
	public record Step(String buttonText, Consumer<Dialog> fill) {
	}

	public static Step click(String buttonText) {
		return new Step(buttonText, dialog -> {
		});
	}

	/**
	 * Runs the action on the EDT while the steps answer, in order, the dialogs that show meanwhile;
	 * a dialog no step answers (e.g. an error) is closed and fails the test.
	 */
	public static <T> T answering(Callable<T> action, Step... steps) throws Exception {
		Deque<Step> pending = new ArrayDeque<>(Arrays.asList(steps));
		List<String> unexpected = new ArrayList<>();
		AtomicBoolean done = new AtomicBoolean();
		Thread answer = new Thread(() -> {
			List<Window> answered = new ArrayList<>();
			Map<Window, Long> shownSince = new IdentityHashMap<>();
			for (int tries = 0; tries < 600 && !done.get(); tries++) {
				for (Window window : Window.getWindows()) {
					// a dialog is answered once it has been showing for a while: JOptionPane resets its value when shown
					long now = System.currentTimeMillis();
					if (!(window instanceof Dialog) || !window.isShowing() || answered.contains(window)
							|| now - shownSince.computeIfAbsent(window, shown -> now) < 500) {
						continue;
					}
					Dialog dialog = (Dialog) window;
					Step step = pending.peek();
					Optional<AbstractButton> button = step == null || step.buttonText() == null ? Optional.empty() : button(dialog, step.buttonText());
					if (button.isPresent() || step != null && step.buttonText() == null && !find(dialog, JFileChooser.class).isEmpty()) {
						pending.poll();
						answered.add(dialog);
						SwingUtilities.invokeLater(() -> {
							step.fill().accept(dialog);
							button.ifPresent(AbstractButton::doClick);
						});
						tries = 0;
					} else if (tries > 200 && !"Bitte warten".equals(dialog.getTitle())) {
						answered.add(dialog);
						unexpected.add(dialog.getTitle() + ": " + find(dialog, JTextComponent.class).stream().map(text -> text.getText()).toList());
						SwingUtilities.invokeLater(dialog::dispose);
					}
					break;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException interrupted) {
					return;
				}
				answered.removeIf(window -> !window.isShowing());
				shownSince.keySet().removeIf(window -> !window.isShowing());
			}
		});
		answer.setDaemon(true);
		answer.start();
		T result;
		try {
			result = onEdt(action);
		} finally {
			done.set(true);
			answer.join(5000);
		}
		assertEquals(List.of(), unexpected, "unexpected dialogs");
		assertEquals(List.of(), new ArrayList<>(pending), "unanswered dialogs");
		return result;
	}

}
