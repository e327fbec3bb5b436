package xcnf.core.swing.progress;

/**
 * Receives the step a long-running task is at.
 */
public interface ProgressTicker {

	/** Reports the step now being done, e.g. "Compare V ...". */
	void issue(String message);

}
