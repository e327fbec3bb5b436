/*
 * Implements every ProgressTracker method as a no-op, so ProgressTracker.idle can return it and
 * subclasses override only the calls they want to follow.
 */
package xcnf.core.swing.progress;

/**
 * A tracker that does nothing; subclasses override what they follow.
 */
public class ProgressTrackerAdapter implements ProgressTracker {

	public ProgressTrackerAdapter() {
	}

	@Override
	public void issue(String message) {
	}

	@Override
	public void setMaximum(int maximum) {
	}

	@Override
	public void setIndeterminate(boolean indeterminate) {
	}

	@Override
	public void setPercentPainted(boolean percentPainted) {
	}

	@Override
	public void increaseValue() {
	}

	@Override
	public void info(String message, boolean continued) {
	}

}
