/*
 * Table model for keylist definitions that trims string values written into the SL_NAME,
 * VIEW_NAME, KEY_COLUMN, VALUE_COLUMN and VALID_COLUMN columns, and rejects any value that still
 * contains whitespace after trimming. Other columns and non-string values pass through unchanged.
 */
package xcnf.tools.view.model;

import com.google.common.base.CharMatcher;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import xcnf.core.context.ViewContext;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModels;

public final class XcnfKeylistGuiViewModel extends SimpleViewModel {

  private static final long serialVersionUID = 1L;

  @Deprecated(forRemoval = true)
  public XcnfKeylistGuiViewModel() {}

  @ConfigurableConstructor
  public XcnfKeylistGuiViewModel(
      @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) final ViewContext viewContext) {
    super(viewContext);
  }

  @Override
  public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
    // For example, " MY_VIEW " is stored as "MY_VIEW", while "MY VIEW" throws
    // IllegalArgumentException before anything is written.
    final Object valueToSet = isColumnRequiringTrimmedValues(columnIndex) ? trimmedValueOf(value) : value;

    super.setValueAt(valueToSet, rowIndex, columnIndex);
  }

  private boolean isColumnRequiringTrimmedValues(final int columnIndex) {
    return ViewModels.isColumnIndexAnyOf(this, columnIndex, "SL_NAME", "VIEW_NAME",
      "KEY_COLUMN", "VALUE_COLUMN", "VALID_COLUMN");
  }

  private static Object trimmedValueOf(final Object value) {
    return value instanceof String ? checkNonWhitespace(((String) value).trim()) : value;
  }

  private static String checkNonWhitespace(final String value) {
    if (CharMatcher.whitespace().matchesAnyOf(value)) {
      throw new IllegalArgumentException(
        "Encountered illegal whitespace characters in argument: " + value);
    }

    return value;
  }

}
