package ixrevel.ui.swing;

import java.util.Objects;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box that remembers the items added to it: an item already listed is not added again, and
 * past {@code memsize} items the oldest are dropped.
 */
public class JMemoryComboBox<E> extends JComboBox<E> {

    private static final long serialVersionUID = 1L;

    private int memsize = 10;

    public JMemoryComboBox(final ComboBoxModel<E> aModel) {
        super(aModel);
    }

    public JMemoryComboBox(final E[] items) {
        super(items);
    }

    public void setMemsize(final int memsize) {
        this.memsize = memsize;
    }

    /**
     * Adds {@code item} at the end unless it is listed already, then drops the first (oldest)
     * items while more than {@code memsize} are listed.
     */
    @Override
    public void addItem(final E item) {
        for (int i = 0; i < getItemCount(); i++) {
            if (Objects.equals(item, getItemAt(i)))
                return;
        }
        super.addItem(item);
        while (getItemCount() > memsize)
            removeItemAt(0);
    }
}
