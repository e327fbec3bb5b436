package wfis.perla;

import java.util.Locale;

import xcnf.core.context.ViewContext;

/**
 * The state (Bundesland) a PERLA user works for: each state has its own login user
 * {@code perla-bw}, {@code perla-by} or {@code perla-th}.
 */
public final class Variants {

	public enum Variant {
		BW, BY, TH
	}

	private static final String USER_PREFIX = "PERLA-";

	private Variants() {
	}

	/** The state of the context's login user; IllegalStateException for a user of no state. */
	public static Variant getVariantFor(ViewContext viewContext) {
		String user = viewContext.getDataSource().getUsername().toUpperCase(Locale.ROOT);
		if (user.startsWith(USER_PREFIX)) {
			for (Variant variant : Variant.values()) {
				if (variant.name().equals(user.substring(USER_PREFIX.length()))) {
					return variant;
				}
			}
		}
		throw new IllegalStateException("user " + user + " works for no state");
	}

}
