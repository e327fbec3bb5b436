package wfg.api;

import java.awt.Component;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public interface WFGProvider {
	
	public static WFGProvider instantiate(ClassLoader classLoader) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		// The system property wfg.providerClass overrides the default implementation class name.
		String implClassName = System.getProperty("wfg.providerClass", "wfg.ca.CadenzaProviderImpl");
		return instantiate(classLoader, implClassName);
	}
	
	public static WFGProvider instantiate(ClassLoader classLoader, String providerClassName) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
		try {
			Class<?> providerClass = classLoader.loadClass(providerClassName);
			// The provider class needs a no-argument constructor. If it has none, the failure
			// reaches the caller as InstantiationException.
			Constructor<?> defaultConstructor = providerClass.getDeclaredConstructor();
			Object providerInstance = defaultConstructor.newInstance();
			// A loaded class that does not implement WFGProvider fails here with
			// ClassCastException.
			return WFGProvider.class.cast(providerInstance);
		}
		catch(InvocationTargetException | NoSuchMethodException exc) {
			// Reflection failures are wrapped so callers only handle the declared exception types.
			// The original exception is kept as the cause.
			InstantiationException e = new InstantiationException(exc.getMessage());
			e.initCause(exc);
			throw e;
		}
	}
	
	/**
	 * Setzt das Arbeitsverzeichnis fuer Dateioperationen.
	 * @param workDir das Arbeitsverzeichnis
	 */
	public void setWorkDir(String workDir);
	
	/**
	 * Erzeugt das WFG-System.
	 * 
	 * @param parent Parent
	 * @return the WFG system
	 */
	public WFGSystem create(Component parent) throws WFGException;
	
	/**
	 * Gibt an, ob mit einem bestehenden WFG kommuniziert wird.
	 */
	public default boolean usesAttachedWFG() {
		return false;
	}
	
}
