package xcnf.core.util;

/**
 * A consumer that may throw a checked exception (see {@link Lambdas#rethrowConsumer}).
 */
@FunctionalInterface
public interface ConsumerThatThrows<T, E extends Exception> {

	void accept(T value) throws E;

}
