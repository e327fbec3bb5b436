package xcnf.core.context;

import org.h2.jdbcx.JdbcConnectionPool;
import org.springframework.jdbc.datasource.DelegatingDataSource;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * The JDBC data source of a logged-in user: a connection pool on the url the sign-in service
 * named, with the user's credentials.
 */
public class XCNFDataSource extends DelegatingDataSource {

	public enum DatabaseProduct {
		ORACLE, H2, OTHER
	}

	private final String url;
	private final String username;
	private final JdbcConnectionPool pool;

	public XCNFDataSource(String url, String username, String password) {
		this(url, username, JdbcConnectionPool.create(url, username, password));
	}

	private XCNFDataSource(String url, String username, JdbcConnectionPool pool) {
		super(pool);
		this.url = url;
		this.username = username;
		this.pool = pool;
	}

	public String getUrl() {
		return url;
	}

	public String getUsername() {
		return username;
	}

	/** Taken from the url, so an H2 database in Oracle mode is reported as H2. */
	public DatabaseProduct getDatabaseProduct() {
		if (url.startsWith("jdbc:oracle:")) {
			return DatabaseProduct.ORACLE;
		}
		return url.startsWith("jdbc:h2:") ? DatabaseProduct.H2 : DatabaseProduct.OTHER;
	}

	/** True while the current thread runs inside {@link ViewContexts#applyInTransaction}. */
	public boolean hasTransaction() {
		return TransactionSynchronizationManager.hasResource(this);
	}

	void close() {
		pool.dispose();
	}

}
