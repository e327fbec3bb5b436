package xcnf.core.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Named string properties of one view context (per-context service, see
 * {@link ViewContext#getInstance(Class)}). They start with the context's user properties and the
 * login user's name.
 */
public class XCNFProperties {

	public static final String APPLICATION = "app";
	public static final String DIENSTSTELLE = "dstid";
	public static final String ACCESS_PROFILE = "user.access.id";
	public static final String USER = "user";

	private final Map<String, String> properties = new ConcurrentHashMap<>();

	public XCNFProperties(ViewContext viewContext) {
		viewContext.getUserProperties().forEach((name, value) -> setProperty(name, value == null ? null : value.toString()));
		setProperty(USER, viewContext.getDataSource().getUsername());
	}

	/** Returns null for a property that is not set. */
	public String getProperty(String name) {
		return properties.get(name);
	}

	/** A null value removes the property. */
	public void setProperty(String name, String value) {
		if (value == null) {
			properties.remove(name);
		} else {
			properties.put(name, value);
		}
	}

}
