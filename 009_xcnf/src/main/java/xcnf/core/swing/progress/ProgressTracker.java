package xcnf.core.swing.progress;

/**
 * Follows a long-running task: a progress meter (maximum, value), the current step
 * ({@link #issue(String)}) and a log of lines ({@link #info(String, boolean)}). Implementations
 * may be called from any thread.
 */
public interface ProgressTracker extends ProgressTicker {

	/** A tracker that drops everything, for callers that do not follow the progress. */
	static ProgressTracker idle() {
		return new ProgressTrackerAdapter();
	}

	void setMaximum(int maximum);

	void setIndeterminate(boolean indeterminate);

	void setPercentPainted(boolean percentPainted);

	/** Advances the meter by one step. */
	void increaseValue();

	/**
	 * Logs the message; a continued message is the start of a line that the next message goes on
	 * with.
	 */
	void info(String message, boolean continued);

	/** Logs the message as a line of its own. */
	default void info(String message) {
		info(message, false);
	}

}
