package xcnf.core.util;

import java.lang.reflect.Modifier;
import java.util.function.Predicate;
import java.util.stream.Stream;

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

	/** Classes outside internal packages, and no anonymous or local classes. */
	public static Predicate<? super Class<?>> anyNonInternalClass() {
		return type -> !type.isAnonymousClass() && !type.isLocalClass() && !type.getName().contains(".internal.");
	}

	/** Public classes that can be named from outside: top level or public static members. */
	public static Predicate<? super Class<?>> anyPublishedClass() {
		return type -> Modifier.isPublic(type.getModifiers()) && (type.getEnclosingClass() == null || Modifier.isStatic(type.getModifiers()));
	}

	/** The concrete classes of the scan that implement or extend the type and pass the filter. */
	public static Stream<Class<?>> findPublishedImplementorClasses(Class<?> type, Predicate<? super Class<?>> filter) {
		return getInstance().getSubTypesOf(type).stream().<Class<?>>map(c -> c)
				.filter(c -> !c.isInterface() && !Modifier.isAbstract(c.getModifiers())).filter(filter);
	}

}
