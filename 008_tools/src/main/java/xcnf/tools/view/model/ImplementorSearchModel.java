package xcnf.tools.view.model;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableField;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorEnum;
import de.fraunhofer.iosb.ilt.configurable.editor.EditorString;

import java.util.Iterator;
import java.util.Objects;
import java.util.function.Predicate;

import xcnf.core.context.ViewContext;
import xcnf.core.util.Reflections;
import xcnf.core.view.model.SimpleViewModel;

/**
 * Table model which provides names of implementor classes.
 */
public final class ImplementorSearchModel extends SimpleViewModel {

  private static final long serialVersionUID = 1L;

  /** The designated class type which's implementors should be searched for, defined by a String. */
  @ConfigurableField(
      editor = EditorString.class,
      label = "designatedClassType",
      description = "The designated class type to search for implementors.")
  @EditorString.EdOptsString()
  private String designatedClassType;

  /** The actual designated class inferred from {@link #designatedClassType}. */
  private Class<?> designatedClass;

  /**
   * Filter types to define the scope to search for implementor classes.
   */
  enum Scope {
    ANY_NON_INTERNAL(Reflections.anyNonInternalClass()),
    ANY_PUBLISHED(Reflections.anyPublishedClass());

    private final Predicate<? super Class<?>> classFilter;

    private Scope(final Predicate<? super Class<?>> classFilter) {
      this.classFilter = classFilter;
    }

    public final Predicate<? super Class<?>> getClassFilter() {
      return this.classFilter;
    }
  }

  /** The scope to search for implementors. */
  @ConfigurableField(
      editor = EditorEnum.class,
      label = "scope",
      description = "The scope to search for implementors.")
  @EditorEnum.EdOptsEnum(
      sourceType = Scope.class,
      dflt = "ANY_NON_INTERNAL")
  private Scope scope = Scope.ANY_NON_INTERNAL;

  /**
   * Deprecated no-arg constructor creating the model without a view context.
   */
  @Deprecated(since = "11.1", forRemoval = true)
  public ImplementorSearchModel() {
    this(null);
  }

  /**
   * Creates the model for the given runtime view context.
   */
  @ConfigurableConstructor
  public ImplementorSearchModel(
      @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT)
      final ViewContext viewContext) {
    super(viewContext);
  }

  @Override
  public void configure(final JsonElement config, final ViewContext context,
      final ConfigurableFactory edtCtx, final ConfigEditor<?> configEditor)
      throws ConfigurationException {
    super.configure(config, context, edtCtx, configEditor);

    try {
      // This must run after super.configure so the configured class name is already in place. A
      // missing class becomes a ConfigurationException that keeps the cause.
      this.designatedClass = Class.forName(this.designatedClassType);
    } catch (final ClassNotFoundException classNotFound) {
      // Throw configuration exception to keep also the original cause.
      throw new ConfigurationException(classNotFound);
    }
  }

  /**
   * Params are whitespace-separated: a class name, then an optional Scope constant name, as in
   * "java.lang.Runnable ANY_PUBLISHED". Null params throw NullPointerException. Blank params throw
   * NoSuchElementException from next().
   */
  public void parseParams(final String params) {
    final Iterator<String> splittedParams = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings()
        .split(Objects.requireNonNull(params)).iterator();

    try {
      final String className = splittedParams.next();
      this.designatedClass = Class.forName(className);
    } catch (final ClassNotFoundException configuredClassNotFound) {
      throw new IllegalArgumentException(configuredClassNotFound);
    }

    // Without a second token the previous scope stays. valueOf is case-sensitive and rejects
    // unknown names with IllegalArgumentException. Tokens after the second are ignored.
    if (splittedParams.hasNext()) {
      final String classFilterOption = splittedParams.next();
      this.scope = Scope.valueOf(classFilterOption);
    }
  }

  /**
   * Finds all implementors of the actual {@link #designatedClass} and sets them into the table
   * model.
   */
  public void configure() {
    findAndAddImplementors();
  }

  protected void refreshHook(final int... refreshedRows) {
    findAndAddImplementors();
  }

  private void findAndAddImplementors() {
    // Either configure(JsonElement, ...) or parseParams must have set designatedClass first. Each
    // name goes into column 0 of a newly inserted row, in sorted order, and confirm runs once
    // after all of them.
    Reflections.findPublishedImplementorClasses(this.designatedClass, this.scope.getClassFilter())
                                             .map(Class::getName).sorted()
                                             .forEach(implementor -> this.setValueAt(
                                                 implementor, this.insertRow(), 0));
    confirm();
  }

}
