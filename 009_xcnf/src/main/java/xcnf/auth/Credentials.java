/*
 * An immutable holder of a user name and password, built only through the static factory of;
 * toString shows the user but not the password.
 */
package xcnf.auth;

/**
 * A user's login name and password.
 */
public final class Credentials {

	private final String user;
	private final String password;

	private Credentials(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public static Credentials of(String user, String password) {
		return new Credentials(user, password);
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	@Override
	public String toString() {
		return "Credentials[" + user + "]";
	}

}
