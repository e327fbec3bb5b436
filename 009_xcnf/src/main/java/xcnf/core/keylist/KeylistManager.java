package xcnf.core.keylist;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.context.ViewContext;

/**
 * The keylists of a view context (per-context service, see {@link ViewContext#getInstance}).
 */
public class KeylistManager {

	private final ViewContext viewContext;
	private final Map<String, Keylist> keylists = new HashMap<>();

	public KeylistManager(ViewContext viewContext) {
		this.viewContext = viewContext;
	}

	/** The keylist of that SL_NAME; throws IllegalArgumentException for an unknown name. */
	public synchronized Keylist getKeylist(String name) {
		Keylist keylist = keylists.get(name);
		if (keylist == null) {
			List<Keylist> found = new JdbcTemplate(viewContext.getDataSource()).query("select VIEW_NAME,KEY_COLUMN,VALUE_COLUMN from XCNF_KEYLIST where SL_NAME=?",
					(resultSet, row) -> new Keylist(viewContext, name, resultSet.getString(1), resultSet.getString(2), resultSet.getString(3)), name);
			if (found.isEmpty()) {
				throw new IllegalArgumentException("no keylist " + name);
			}
			keylist = found.get(0);
			keylists.put(name, keylist);
		}
		return keylist;
	}

	/** Loads the keylist's rows again on its next use. */
	public void reloadKeylist(String name) {
		getKeylist(name).setReload(true);
	}

}
