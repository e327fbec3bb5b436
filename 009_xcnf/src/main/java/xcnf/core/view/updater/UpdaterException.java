package xcnf.core.view.updater;

/**
 * Failure of an updater. With rollback the save it ran in is undone; without, the stored rows stay
 * and the failure is still reported to the caller of the save.
 */
public class UpdaterException extends Exception {

	private static final long serialVersionUID = 1L;

	private final boolean rollback;

	public UpdaterException(Throwable cause, boolean rollback) {
		super(cause);
		this.rollback = rollback;
	}

	public boolean isRollback() {
		return rollback;
	}

}
