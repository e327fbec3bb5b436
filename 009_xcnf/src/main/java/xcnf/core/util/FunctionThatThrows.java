package xcnf.core.util;

import java.util.function.Function;

/**
 * A function that may throw a checked exception; as a {@link Function} it rethrows that exception
 * unchanged without declaring it (see {@link Lambdas#rethrowFunction}).
 */
@FunctionalInterface
public interface FunctionThatThrows<T, R, E extends Exception> extends Function<T, R> {

	R applyThrows(T input) throws E;

	@Override
	default R apply(T input) {
		try {
			return applyThrows(input);
		} catch (Exception failure) {
			throw Lambdas.<RuntimeException>sneakyThrow(failure);
		}
	}

}
