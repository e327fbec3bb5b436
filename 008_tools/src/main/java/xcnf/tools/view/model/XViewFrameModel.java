/*
 * Table model for view frame rows that exposes a virtual QUERY column stored across up to five VQ
 * text columns, plus virtual PROPERTIES and OPTIONS columns that are views onto bit masks kept in
 * the PROPS column. configure() must run first so that every column index is resolved. After that,
 * getValueAt and setValueAt redirect reads and writes of the virtual columns to the stored ones.
 * The mask for each virtual column is the sum of a keylist's keys, loaded lazily from the view
 * context and cached for the life of the model.
 */
package xcnf.tools.view.model;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.awt.Color;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import xcnf.core.context.ViewContext;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;

/**
 * {@link ViewModel} which joins the split view query columns and maps the property and option
 * bit masks onto the props column.
 */
public final class XViewFrameModel extends SimpleViewModel {

  private static final long serialVersionUID = 1L;

  private int relevantNrIndex;
  private int propsIndex;
  private int propertiesIndex;
  private int optionsIndex;

  /**
   * -1 marks a sum that is not yet loaded; calculateSum fills each one on first use and never
   * reloads it.
   */
  private int propertiesSum = -1;
  private int optionsSum = -1;

  private int queryColumnIndex;
  private int vq1Index;
  /**
   * Holds VQ2 to VQ5 followed by VQ1; this order is the concatenation order on read, and with VQ1
   * taking the last chunk it is also the split layout on write.
   */
  private int vqIndexes[];
  private int allButLastVqIndexes[];

  @Deprecated(since = "11.1", forRemoval = true)
  public XViewFrameModel() {
    this(null);
  }

  @ConfigurableConstructor
  public XViewFrameModel(
      @ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT)
      final ViewContext viewContext) {
    super(viewContext);
  }

  public void configure() {
    this.relevantNrIndex = findColumn("RELEVANT_NR");
    this.propsIndex = findColumn("PROPS");
    this.propertiesIndex = findColumn("PROPERTIES");
    this.optionsIndex = findColumn("OPTIONS");

    this.queryColumnIndex = findColumn("QUERY");
    this.vq1Index = findColumn("VQ1");
    this.vqIndexes = new int[] {
        findColumn("VQ2"), findColumn("VQ3"), findColumn("VQ4"), findColumn("VQ5"), this.vq1Index
    };
    // The VQ columns that receive the leading chunks of a query, which is every one except VQ1.
    this.allButLastVqIndexes = Arrays.copyOfRange(this.vqIndexes, 0, this.vqIndexes.length - 1);
  }

  @Override
  public Color getTableColor(final int rowIndex, final int columnIndex) {
    // A missing RELEVANT_NR value is flagged red, and any present value shows white.
    if (columnIndex == this.relevantNrIndex) {
      final Object value = getValueAt(rowIndex, columnIndex);

      return value == null ? Color.RED : Color.WHITE;
    }

    return super.getTableColor(rowIndex, columnIndex);
  }

  public Color getMaskColor(final int rowIndex, final int columnIndex) {
    return getTableColor(rowIndex, columnIndex);
  }

  @Override
  public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
    // QUERY is not stored itself; its text is split over the VQ columns instead.
    if (columnIndex == this.queryColumnIndex) {
      setViewQuery((String) value, rowIndex);
      return;
    }

    if ((columnIndex == this.propertiesIndex || columnIndex == this.optionsIndex)
        && this.propsIndex != -1) {
      // Replace the bits of this column's keylist within props by the given mask.
      final int mask = value == null? 0 : ((Integer) value).intValue();
      final Integer propsValue = (Integer) getValueAt(rowIndex, this.propsIndex);
      int props = propsValue == null ? 0 : propsValue.intValue();

      // Example: props 0b1011, PROPERTIES sum 0b0011, new mask 0b0001; clearing gives 0b1000, and
      // OR-ing the mask stores 0b1001, leaving the option bits intact.
      props &= ~calculateSum(columnIndex);

      super.setValueAt(mask | props, rowIndex, this.propsIndex);

      return;
    }

    super.setValueAt(value, rowIndex, columnIndex);
  }

  private void setViewQuery(final String value, final int rowIndex) {
    // A null or empty query clears every VQ column.
    if (Strings.isNullOrEmpty(value)) {
      for (final int vqIndex : this.vqIndexes) {
        setValue(null, rowIndex, vqIndex);
      }

      return;
    }

    // A 9000-character query becomes chunks of 4000, 4000 and 1000; the 1000 goes to VQ1, VQ2 and
    // VQ3 take the 4000s, VQ4 and VQ5 are nulled, and reading back VQ2+VQ3+VQ1 restores the text.
    final List<String> splittedQuery = Lists.newArrayList(Splitter.fixedLength(4000).split(value));
    final String lastPart = splittedQuery.remove(splittedQuery.size() - 1);

    setValue(lastPart, rowIndex, this.vq1Index);

    final Iterator<String> firstParts = splittedQuery.iterator();

    for (final int vqIndex : this.allButLastVqIndexes) {
      setValue((firstParts.hasNext() ? firstParts.next() : null), rowIndex, vqIndex);
    }

    // More than five chunks, that is over 20000 characters, do not fit and are rejected.
    if (firstParts.hasNext()) {
      throw new IllegalArgumentException(value);
    }

  }

  /**
   * Returns the mask owned by the given column, or 0 for any other column.
   */
  private int calculateSum(final int columnIndex) {
    if (columnIndex == this.propertiesIndex) {
      // Get sum only on demand.
      if (this.propertiesSum == -1) {
        this.propertiesSum = getKeySum("XCNF_SL_PROPERTY");
      }

      return this.propertiesSum;
    }

    if (columnIndex == this.optionsIndex) {
      // Get sum only on demand.
      if (this.optionsSum == -1) {
        this.optionsSum = getKeySum("XCNF_SL_OPTION");
      }

      return this.optionsSum;
    }

    return 0;
  }

  @Override
  public Object getValueAt(final int rowIndex, final int columnIndex) {
    if (columnIndex == this.queryColumnIndex) {
      return getViewQuery(rowIndex);
    }

    if ((columnIndex == this.propertiesIndex || columnIndex == this.optionsIndex)
        && this.propsIndex != -1) {
      final Integer keys = (Integer) super.getValueAt(rowIndex, this.propsIndex);
      // A null PROPS value reads as 0, so both virtual columns show 0 for that row.
      return (keys == null ? 0 : keys.intValue()) & calculateSum(columnIndex);
    }

    return super.getValueAt(rowIndex, columnIndex);
  }

  /**
   * Null parts are skipped, so a row whose VQ columns are all null yields an empty string rather
   * than null.
   */
  private String getViewQuery(final int rowIndex) {
    final StringBuilder viewQuery = new StringBuilder(4000);

    for (final int vqIndex : this.vqIndexes) {
      final String part = (String) getValue(rowIndex, vqIndex);
      if (part != null) {
        viewQuery.append(part);
      }
    }

    return viewQuery.toString();
  }

  /**
   * Adds up every non-null key in the key column of the named keylist's base model; when the keys
   * are bit flags, the sum is the mask covering all of them.
   */
  private int getKeySum(final String keylistName) {
    final Keylist keylist = getViewContext().getInstance(KeylistManager.class).getKeylist(keylistName);
    final ViewModel baseModel = keylist.getBaseModel();
    final int keyIndex = keylist.getKeyIndex();
    int sum = 0;

    for (int i = 0, rows = baseModel.getRowCount(); i < rows; i++) {
      final Integer key = (Integer) baseModel.getValueAt(i, keyIndex);

      if (key != null) {
        sum += key.intValue();
      }
    }

    return sum;
  }

}
