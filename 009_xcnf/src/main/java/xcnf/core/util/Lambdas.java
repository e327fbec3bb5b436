package xcnf.core.util;

import java.util.function.Consumer;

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
				throw Lambdas.<RuntimeException>sneakyThrow(failure);
			}
		};
	}

	@SuppressWarnings("unchecked")
	private static <E extends Exception> E sneakyThrow(Exception failure) throws E {
		throw (E) failure;
	}

}
