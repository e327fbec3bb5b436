package xcnf.core.swing.progress;

/**
 * Hands each step both to the tracker's current step and to its log, so the steps stay readable
 * after the task.
 */
public class ProgressTickerMultiplexer implements ProgressTicker {

	private final ProgressTracker tracker;

	public ProgressTickerMultiplexer(ProgressTracker tracker) {
		this.tracker = tracker;
	}

	@Override
	public void issue(String message) {
		tracker.issue(message);
		tracker.info(message);
	}

}
