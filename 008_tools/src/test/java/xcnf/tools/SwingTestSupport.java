package xcnf.tools;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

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

}
