package xcnf.core.util;

import org.reflections.scanners.Scanners;

/**
 * The classpath scan over the xcnf packages (the classes the view metadata may name), made once on
 * first use; programs make it early in the background because it takes a while.
 */
public final class Reflections {

	private static volatile org.reflections.Reflections instance;

	private Reflections() {
	}

	public static org.reflections.Reflections getInstance() {
		org.reflections.Reflections scan = instance;
		if (scan == null) {
			synchronized (Reflections.class) {
				scan = instance;
				if (scan == null) {
					scan = new org.reflections.Reflections("xcnf", Scanners.SubTypes);
					instance = scan;
				}
			}
		}
		return scan;
	}

}
