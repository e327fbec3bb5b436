package xcnf.core.view.query;

import java.util.Collections;
import java.util.List;

/**
 * A view query ready to run: its SQL and the values of its '?' placeholders in order.
 */
public final class ViewQuery {

	private final String sql;
	private final List<Object> bindings;

	ViewQuery(String sql, List<Object> bindings) {
		this.sql = sql;
		this.bindings = Collections.unmodifiableList(bindings);
	}

	public String getSQL() {
		return sql;
	}

	public List<Object> getBindings() {
		return bindings;
	}

}
