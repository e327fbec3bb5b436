package xcnf.core.context;

import java.sql.SQLException;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.util.Lambdas;

/**
 * User values and transactions of a view context.
 */
public final class ViewContexts {

	private static final Pattern PROPERTY_REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}");

	private ViewContexts() {
	}

	/** Work on the context's data source, run by {@link #applyInTransaction}. */
	@FunctionalInterface
	public interface TransactionalTask<T> {
		T applyThrows(XCNFDataSource dataSource) throws Exception;
	}

	/**
	 * A function whose {@link #apply} runs {@link #applyInTransaction} in one transaction of the
	 * context; an exception it throws comes out of apply unchanged (checked ones undeclared).
	 */
	public abstract static class TransactionalFunction<I, O> implements Function<I, O> {

		private final ViewContext viewContext;

		protected TransactionalFunction(ViewContext viewContext) {
			this.viewContext = viewContext;
		}

		public abstract O applyInTransaction(I input) throws Exception;

		@Override
		public final O apply(I input) {
			try {
				return ViewContexts.applyInTransaction(viewContext, dataSource -> applyInTransaction(input));
			} catch (Exception failure) {
				throw Lambdas.<RuntimeException>sneakyThrow(failure);
			}
		}

	}

	public static <O> TransactionalFunction<Void, O> newTransactionalFunctionOf(ViewContext viewContext, TransactionalTask<O> task) {
		return new TransactionalFunction<Void, O>(viewContext) {
			@Override
			public O applyInTransaction(Void input) throws Exception {
				return task.applyThrows(viewContext.getDataSource());
			}
		};
	}

	/**
	 * Runs the task in one transaction: commits when it returns, rolls back when it throws. Inside
	 * an outer transaction of the same thread it joins that one. SqlExecutor and Spring's
	 * JdbcTemplate on the context's data source use the transaction's connection.
	 */
	public static <T> T applyInTransaction(ViewContext viewContext, TransactionalTask<T> task) throws Exception {
		XCNFDataSource dataSource = viewContext.getDataSource();
		PlatformTransactionManager transactionManager = new DataSourceTransactionManager(dataSource);
		TransactionStatus transaction = transactionManager.getTransaction(TransactionDefinition.withDefaults());
		T result;
		try {
			result = task.applyThrows(dataSource);
		} catch (Throwable failure) {
			transactionManager.rollback(transaction);
			throw failure;
		}
		transactionManager.commit(transaction);
		return result;
	}

	/** Replaces each ${name} by the context's XCNFProperties value; unknown names stay as they are. */
	public static String expandProperty(ViewContext viewContext, String text) {
		if (text == null) {
			return null;
		}
		XCNFProperties properties = viewContext.getInstance(XCNFProperties.class);
		Matcher reference = PROPERTY_REFERENCE.matcher(text);
		StringBuilder expanded = new StringBuilder();
		while (reference.find()) {
			String value = properties.getProperty(reference.group(1));
			reference.appendReplacement(expanded, Matcher.quoteReplacement(value != null ? value : reference.group()));
		}
		return reference.appendTail(expanded).toString();
	}

	/** The user's Dienststelle number (property "dstid"), null when unset. */
	public static Integer getDienststelleNrFor(ViewContext viewContext) {
		String dienststelle = viewContext.getInstance(XCNFProperties.class).getProperty(XCNFProperties.DIENSTSTELLE);
		return dienststelle == null ? null : Integer.valueOf(dienststelle.trim());
	}

	/** The login user's USR_ID in XCNF_EE_USERS (matched by upper-case name). */
	public static int getUserIdFor(ViewContext viewContext) {
		String user = viewContext.getDataSource().getUsername().toUpperCase(Locale.ROOT);
		try {
			return SqlExecutor.selectSingleValue(viewContext, "select USR_ID from XCNF_EE_USERS where USR_NAME=?", Integer.class, user);
		} catch (SQLException failure) {
			throw new IllegalStateException("no user id for " + user, failure);
		}
	}

}
