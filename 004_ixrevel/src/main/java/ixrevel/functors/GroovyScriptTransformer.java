/*
 * Compiles a Groovy expression under a SecureASTCustomizer and runs it once per input, with the
 * input bound to x. The instance initializer builds the compiler configuration and shell once per
 * instance. reset compiles and stores a script, and transform runs whatever script is currently
 * stored. Until a reset succeeds, transform returns its input unchanged.
 */
package ixrevel.functors;

import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Ints;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.customizers.SecureASTCustomizer;
import org.codehaus.groovy.syntax.Types;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transforms the input by running a restricted Groovy script in which the
 * input is bound to the variable {@code x}. Without a script set via
 * {@link #reset(String)}, the input is returned unchanged.
 */
public final class GroovyScriptTransformer implements Transformer<Object, Object> {
	private final static Logger LOGGER = LoggerFactory
			.getLogger(GroovyScriptTransformer.class);

	/**
	 * The only variable name transform binds, so scripts must refer to their input as x.
	 */
	private final static String VARIABLE_X = "x";
	// Groovy token types permitted in scripts
	private final static List<Integer> TOKENS_WHITE_LIST = List.copyOf(Ints.asList(new int[] {
			Types.PLUS, Types.MINUS, Types.MULTIPLY, Types.DIVIDE, Types.MOD, Types.POWER,
			Types.PLUS_PLUS, Types.MINUS_MINUS, Types.COMPARE_EQUAL, Types.COMPARE_NOT_EQUAL,
			Types.COMPARE_LESS_THAN, Types.COMPARE_LESS_THAN_EQUAL, Types.COMPARE_GREATER_THAN,
			Types.COMPARE_GREATER_THAN_EQUAL, Types.NOT, Types.LOGICAL_OR, Types.LOGICAL_AND,
			Types.LEFT_SHIFT, Types.RIGHT_SHIFT, Types.RIGHT_SHIFT_UNSIGNED, Types.COLON,
			Types.QUESTION, Types.BITWISE_OR, Types.BITWISE_AND, Types.BITWISE_XOR, Types.STRING,
			Types.IDENTIFIER, Types.INTEGER_NUMBER, Types.DECIMAL_NUMBER }));

	/**
	 * Literal constants in a script may only have one of these types.
	 */
	private static final ImmutableList<Class> CONSTANT_TYPES_WHITE_LIST = ImmutableList.of(
			Object.class,
			Integer.class, Float.class, Long.class, Double.class,
			BigDecimal.class, Integer.TYPE, Long.TYPE, Float.TYPE, Double.TYPE,
			String.class, Date.class, Timestamp.class);
	/**
	 * Method calls are accepted only on receivers of these types. Math is listed so that the
	 * functions brought in by the Math star import can be called.
	 */
	private static final ImmutableList<Class> RECEIVERS_CLASSES_WHITE_LIST = ImmutableList.of(
			Integer.class, Float.class, Long.class, Double.class,
			BigDecimal.class,
			String.class, Date.class, Timestamp.class,
			Math.class);

	private final GroovyShell groovyShell;
	private final CompilerConfiguration config;

	/**
	 * Stays null until reset compiles successfully, and goes back to null when a later compile
	 * fails.
	 */
	private Script script;

	{
		final var designatedClassLoader = this.getClass().getClassLoader();
		// Saved so that the finally block can restore the caller's context class loader.
		final var recentTcclClassLoader = Thread.currentThread().getContextClassLoader();
		try {
			config = new CompilerConfiguration();

			final var secureASTCustomizer = new SecureASTCustomizer();
			secureASTCustomizer.setClosuresAllowed(false);
			secureASTCustomizer.setMethodDefinitionAllowed(false);
			secureASTCustomizer.setImportsWhitelist(List.of(
					Date.class.getName(),
					Timestamp.class.getName()));
			// An empty list admits no single static imports at all.
			secureASTCustomizer.setStaticImportsWhitelist(List.of());
			secureASTCustomizer.setStaticStarImportsWhitelist(List.of(Math.class.getName()));
			secureASTCustomizer.setTokensWhitelist(TOKENS_WHITE_LIST);
			secureASTCustomizer.setConstantTypesClassesWhiteList(CONSTANT_TYPES_WHITE_LIST);
			secureASTCustomizer.setReceiversClassesWhiteList(RECEIVERS_CLASSES_WHITE_LIST);

			config.addCompilationCustomizers(secureASTCustomizer);

			// The shell is created while the class's own loader is the context loader.
			Thread.currentThread().setContextClassLoader(designatedClassLoader);

			groovyShell = new GroovyShell(designatedClassLoader, new Binding(), config);
		} finally {
			// This runs even if building the configuration or the shell throws, so the caller's
			// thread never keeps the swapped loader.
			Thread.currentThread().setContextClassLoader(recentTcclClassLoader);
		}
	}

	/**
	 * Ensures the next {@link #transform(Object)} call will operate based
	 * on a newly compiled GroovyScriptCode as derived from the
	 * specified {@code expression}.
	 *
	 * @param expression the Groovy script text
	 * @throws CompilationFailedException
	 */
	public void reset(String expression) {
		try {
			script = groovyShell.parse(expression);
		} catch (final CompilationFailedException compilationFailed) {
			LOGGER.trace("Failed to parse GroovyScript!", compilationFailed);
			// Without clearing, a failed compile would leave the previous script active.
			script = null;
			throw compilationFailed;
		}
	}

	@Override
	public Object transform(final Object input) {
		if (script == null) {
			return input;
		}
		try {
			// A fresh Binding per call stops variables assigned in one run from being seen by the
			// next.
			final Binding binding = new Binding();
			binding.setVariable(VARIABLE_X, input);
			script.setBinding(binding);
			return script.run();
		} catch (final RuntimeException runtimeException) {
			// Runtime failures inside the script surface as FunctorException, as parse failures do
			// in the numeric transformers.
			throw new FunctorException(runtimeException);
		}
	}
}
