/*
 * A combo box model in which every element is wrapped in a ComboBoxItem, and a wrapper around null
 * acts as a separator that the companion renderer draws as a JSeparator. Selection never rests on
 * a separator: setSelectedItem steps past one in the direction the selection was moving, and
 * removeElementAt moves the selection to a neighbour before removing the selected entry.
 * getElementAt returns wrappers and setSelectedItem accepts only wrappers, while removeElement
 * matches raw objects against the wrapped delegates.
 */
package ixrevel.ui.swing;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.MutableComboBoxModel;

public class SeparatorFeaturedComboBoxModel extends AbstractListModel<Object>
        implements MutableComboBoxModel<Object> {

    private static final long serialVersionUID = 1L;

    /**
     * Wrappers in display order. A wrapper's index is its position here, found by indexOf, which
     * compares by identity because ComboBoxItem does not override equals.
     */
    protected final transient List<ComboBoxItem> entries = new ArrayList<>();

    /**
     * Only ever null or a ComboBoxItem with a non-null delegate.
     */
    protected transient Object selectedItem;

    public SeparatorFeaturedComboBoxModel() {
        this(new Object[] {});
    }

    /**
     * Entries are added without events because no listener can be registered yet. The first entry
     * is selected unless it is a separator.
     */
    public SeparatorFeaturedComboBoxModel(final Object[] items) {
        for (final Object item : items) {
            addComoBoxEntry(item);
        }
        if (getSize() > 0) {
            setSelectedItem(getElementAt(0));
        }
    }

    public static ListCellRenderer createSeparatorFeaturedListCellRenderer() {
        return new DefaultListCellRenderer() {

            private static final long serialVersionUID = 1L;

            private final JSeparator SEPARATOR = new JSeparator();

            @Override
            public Component getListCellRendererComponent(
                    final JList list,
                    final Object value,
                    final int index,
                    final boolean isSelected,
                    final boolean cellHasFocus) {
                // Separators all share one JSeparator instance. Other values get the default
                // label, which shows ComboBoxItem.toString and therefore the delegate's text.
                return value instanceof ComboBoxItem
                        && ((ComboBoxItem) value).getDelegate() == null
                                ? SEPARATOR
                                : super.getListCellRendererComponent(list,
                                        value, index, isSelected,
                                        cellHasFocus);
            }
        };
    }

    /**
     * Adds without firing any event. addElement and insertElementAt add the notification on top of
     * this.
     */
    public final void addComoBoxEntry(final Object anObject) {
        final ComboBoxItem item = makeItem(anObject);
        entries.add(item);
    }

    public final void addComoBoxEntryAt(final int index, final Object anObject) {
        final ComboBoxItem item = makeItem(anObject);
        entries.add(index, item);
    }

    /**
     * Hook through which subclasses can supply their own wrapper for each added object.
     */
    protected ComboBoxItem makeItem(final Object anObject) {
        return new ComboBoxItem(anObject);
    }

    @Override
    public final void setSelectedItem(final Object selectedItem) {
        // Anything that is not a ComboBoxItem, including null, is ignored and fires nothing.
        if (selectedItem instanceof ComboBoxItem) {
            if (((ComboBoxItem) selectedItem).getDelegate() == null) {
                if (this.selectedItem != null) {
                    final int oldIndex = ((ComboBoxItem) this.selectedItem)
                            .getIndex();
                    final int newIndex = ((ComboBoxItem) selectedItem)
                            .getIndex();
                    // Example: with A, separator, B and A selected at index 0, picking the
                    // separator at 1 gives newIndex 1 > oldIndex 0, so B at 2 is selected. Moving
                    // up from B selects A. Adjacent separators are skipped by the recursion. With
                    // no entry beyond the separator, or no prior selection, the selection stays
                    // unchanged.
                    if (newIndex < oldIndex) {
                        if (newIndex - 1 >= 0) {
                            setSelectedItem(getElementAt(newIndex - 1));
                        }
                    } else if (newIndex > oldIndex) {
                        if (newIndex + 1 < getSize()) {
                            setSelectedItem(getElementAt(newIndex + 1));
                        }
                    }
                }
            } else {
                this.selectedItem = selectedItem;
            }
            // Fires even when a separator left the selection unchanged. The range -1 to -1 signals
            // a selection change rather than a change to particular rows.
            super.fireContentsChanged(this, -1, -1);
        }
    }

    @Override
    public Object getSelectedItem() {
        return selectedItem;
    }

    @Override
    public int getSize() {
        return entries.size();
    }

    @Override
    public ComboBoxItem getElementAt(final int index) {
        return entries.get(index);
    }

    @Override
    public void addElement(final Object anObject) {
        addComoBoxEntry(anObject);
        final int newIndex = getSize() - 1;
        fireIntervalAdded(this, newIndex, newIndex);
        // Only the first element, when non-null and nothing is selected yet, becomes selected. A
        // separator added first is never selected.
        if (anObject != null && getSize() == 1
                && getSelectedItem() == null) {
            setSelectedItem(getElementAt(newIndex));
        }
    }

    @Override
    public void removeElement(final Object anObject) {
        final int count = getSize();
        for (int index = 0; index < count; index++) {
            final ComboBoxItem item = entries.get(index);
            // Matches delegates, so callers pass the raw object, and only the first equal entry is
            // removed. A null argument throws NullPointerException on the equals call.
            if (anObject.equals(item.getDelegate())) {
                removeElementAt(index);
                return;
            }
        }
    }

    @Override
    public void insertElementAt(final Object anObject, final int index) {
        addComoBoxEntryAt(index, anObject);
        // Unlike addElement, this never changes the selection, even on an empty model.
        fireIntervalAdded(this, index, index);
    }

    @Override
    public void removeElementAt(final int index) {
        // move the selection off the item being removed
        if (getElementAt(index) == getSelectedItem()) {
            // Example: removing the selected A from A, B selects B. Removing the only entry passes
            // null, which setSelectedItem ignores.
            if (index == 0) {
                setSelectedItem(
                        getSize() == 1 ? null : getElementAt(index + 1));
            } else {
                setSelectedItem(getElementAt(index - 1));
            }
            // setSelectedItem ignores null and a separator with no entry beyond it, so with no
            // selectable neighbour the selection is dropped here.
            if (getElementAt(index) == getSelectedItem()) {
                selectedItem = null;
                fireContentsChanged(this, -1, -1);
            }
        }
        // Removal happens only after the neighbour was chosen by its index before removal, so
        // index ± 1 still pointed at the intended entries.
        entries.remove(index);
        fireIntervalRemoved(this, index, index);
    }

    public final class ComboBoxItem {

        private final Object delegate;

        ComboBoxItem(final Object delegate) {
            this.delegate = delegate;
        }

        public Object getDelegate() {
            return delegate;
        }

        /**
         * Linear identity search through entries. It returns -1 once this item has been removed
         * from the model.
         */
        public int getIndex() {
            return entries.indexOf(this);
        }

        @Override
        public String toString() {
            // A separator's text is the literal "null".
            return delegate == null ? "null" : delegate.toString();
        }
    }
}
