package xcnf.core.context;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What a logged-in user works with: the data source, the user properties and the per-context
 * services created on demand by {@link #getInstance(Class)}.
 */
public class ViewContext {

	private final XCNFDataSource dataSource;
	private final Map<String, Object> userProperties;
	private final Map<Class<?>, Object> instances = new HashMap<>();

	public ViewContext(XCNFDataSource dataSource, Map<String, Object> userProperties) {
		this.dataSource = dataSource;
		this.userProperties = Collections.unmodifiableMap(new HashMap<>(userProperties));
	}

	public XCNFDataSource getDataSource() {
		return dataSource;
	}

	Map<String, Object> getUserProperties() {
		return userProperties;
	}

	/**
	 * Returns this context's instance of the service class, created on first use with its public
	 * constructor taking a ViewContext, else its public no-arg constructor.
	 */
	public synchronized <T> T getInstance(Class<T> type) {
		Object instance = instances.get(type);
		if (instance == null) {
			instance = newInstance(type);
			instances.put(type, instance);
		}
		return type.cast(instance);
	}

	private Object newInstance(Class<?> type) {
		try {
			try {
				return type.getConstructor(ViewContext.class).newInstance(this);
			} catch (NoSuchMethodException noContextConstructor) {
				return type.getConstructor().newInstance();
			}
		} catch (InvocationTargetException failure) {
			throw new IllegalStateException("can't create " + type.getName(), failure.getCause());
		} catch (ReflectiveOperationException failure) {
			throw new IllegalStateException("can't create " + type.getName(), failure);
		}
	}

	/** Drops the services and closes the data source's connections. */
	public synchronized void destroy() {
		instances.clear();
		dataSource.close();
	}

}
