/*
 * Turns lambdas declared to throw checked exceptions into plain java.util.function types; their
 * failures escape through sneakyThrow unchanged and undeclared, which the erased generic cast
 * allows.
 */
package xcnf.core.util;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * Adapters of throwing lambdas to the java.util.function types; a checked exception is rethrown
 * unchanged without being declared.
 */
public final class Lambdas {

	private Lambdas() {
	}

	public static <T, E extends Exception> Consumer<T> rethrowConsumer(ConsumerThatThrows<T, E> consumer) {
		return value -> {
			try {
				consumer.accept(value);
			} catch (Exception failure) {
				// The throw satisfies the compiler's flow analysis, since sneakyThrow never
				// returns; with E bound to RuntimeException nothing has to be declared.
				throw Lambdas.<RuntimeException>sneakyThrow(failure);
			}
		};
	}

	public static <T, R, E extends Exception> Function<T, R> rethrowFunction(FunctionThatThrows<T, R, E> function) {
		return function;
	}

	public static <R, E extends Exception> IntFunction<R> rethrowIntFunction(FunctionThatThrows<Integer, R, E> function) {
		return function::apply;
	}

	@SuppressWarnings("unchecked")
	public static <E extends Exception> E sneakyThrow(Exception failure) throws E {
		throw (E) failure;
	}

}
