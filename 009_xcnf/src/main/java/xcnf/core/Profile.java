package xcnf.core;

/**
 * An access profile (PROFILE_NR of XCNF_PROFILE); the capabilities of views and columns are kept
 * per profile.
 */
public final class Profile {

	private static final Profile DEFAULT_ACCESS_PROFILE = new Profile(0);

	private final int id;

	private Profile(int id) {
		this.id = id;
	}

	/** The profile of the capabilities that a view's definition carries (PROFILE_NR 0). */
	public static Profile defaultAccessProfile() {
		return DEFAULT_ACCESS_PROFILE;
	}

	public int getId() {
		return id;
	}

}
