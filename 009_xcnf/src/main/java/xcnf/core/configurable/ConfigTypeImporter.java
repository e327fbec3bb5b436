package xcnf.core.configurable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Parameter;
import java.util.Optional;

import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.Configurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.annotations.AnnotationHelper;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import xcnf.core.view.panel.ViewPanel;

/**
 * Creates the classes the view metadata names (models, validators, updaters, value checkers,
 * column types) by class name: through their {@code @ConfigurableConstructor}, whose
 * runtime-context parameters get the view context, or else their no-arg constructor. A
 * {@link Configurable} is then configured with the configuration given, if any.
 */
public class ConfigTypeImporter implements ConfigurableFactory {

	public ConfigTypeImporter() {
	}

	@Override
	public Object instantiate(String className, JsonElement config, Object runtimeContext, Object editorContext) throws ConfigurationException {
		try {
			return newInstance(loadClass(className), config, runtimeContext);
		} catch (ClassNotFoundException failure) {
			throw new ConfigurationException("no class " + className, failure);
		}
	}

	/**
	 * A new instance of the view's import action (XCNF_VIEW.IMPORT_ACTION: class name), made by
	 * importer with a constructor taking the view panel, else as {@link #newInstance}; null when
	 * the view has none.
	 */
	public static Object newImporterInstanceFrom(ConfigTypeImporter importer, ViewPanel viewPanel, String importAction) throws ConfigurationException {
		if (importAction == null || importAction.isBlank()) {
			return null;
		}
		try {
			Class<?> type = importer.loadClass(importAction.trim());
			try {
				return type.getConstructor(ViewPanel.class).newInstance(viewPanel);
			} catch (NoSuchMethodException noPanelConstructor) {
				return importer.newInstance(type, null, viewPanel.getViewContext());
			}
		} catch (InvocationTargetException failure) {
			throw new ConfigurationException("can't create import action " + importAction, failure.getCause());
		} catch (ReflectiveOperationException failure) {
			throw new ConfigurationException("can't create import action " + importAction, failure);
		}
	}

	/** A new instance of type; config may be null. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <T> T newInstance(Class<T> type, JsonElement config, Object runtimeContext) throws ConfigurationException {
		T instance;
		try {
			Optional<Constructor<?>> configurable = AnnotationHelper.getConfigurableConstructor(type);
			if (configurable.isPresent()) {
				Parameter[] parameters = configurable.get().getParameters();
				Object[] arguments = new Object[parameters.length];
				for (int i = 0; i < parameters.length; i++) {
					ConfigurableParameter annotation = parameters[i].getAnnotation(ConfigurableParameter.class);
					if (annotation != null && annotation.type() == ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) {
						arguments[i] = runtimeContext;
					}
				}
				instance = type.cast(configurable.get().newInstance(arguments));
			} else {
				instance = type.getConstructor().newInstance();
			}
		} catch (InvocationTargetException failure) {
			throw new ConfigurationException("can't create " + type.getName(), failure.getCause());
		} catch (ReflectiveOperationException failure) {
			throw new ConfigurationException("can't create " + type.getName(), failure);
		}
		if (config != null && !config.isJsonNull() && instance instanceof Configurable) {
			((Configurable) instance).configure(config, runtimeContext, this, null);
		}
		return instance;
	}

}
