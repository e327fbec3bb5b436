/*
 * A list selection model whose selection can be frozen: while the disabled flag is set, each
 * overridden mutator below returns before reaching DefaultListSelectionModel, so selection, anchor
 * and lead stay as they were. Clearing the flag with setDisabled(false) restores normal behaviour,
 * but calls dropped in the meantime are not replayed.
 */
package ixrevel.ui.swing;

import javax.swing.DefaultListSelectionModel;

/**
 * Version of {@link DefaultListSelectionModel} with switch for disabling
 * selection of table rows.
 * 
 */
public class DisableableListSelectionModel extends DefaultListSelectionModel {

    private static final long serialVersionUID = 1L;

    /**
     * Package-private, so code in this package can flip it directly without going through
     * setDisabled.
     */
    boolean disabled;

    public void setDisabled(final boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public void setSelectionInterval(final int index0, final int index1) {
        if (disabled)
            return;
        super.setSelectionInterval(index0, index1);
    }

    @Override
    public void addSelectionInterval(final int index0, final int index1) {
        if (disabled)
            return;
        super.addSelectionInterval(index0, index1);
    }

    @Override
    public void removeSelectionInterval(final int index0, final int index1) {
        if (disabled)
            return;
        super.removeSelectionInterval(index0, index1);
    }

    @Override
    public void setAnchorSelectionIndex(final int index) {
        if (disabled)
            return;
        super.setAnchorSelectionIndex(index);
    }

    @Override
    public void setLeadSelectionIndex(final int index) {
        if (disabled)
            return;
        super.setLeadSelectionIndex(index);
    }

    @Override
    public void clearSelection() {
        if (disabled)
            return;
        super.clearSelection();
    }

    /**
     * Row insertions and removals are ignored too while disabled, so the stored selected indexes
     * are not shifted to follow rows added or removed meanwhile.
     */
    @Override
    public void insertIndexInterval(final int index, final int length,
            final boolean before) {
        if (disabled)
            return;
        super.insertIndexInterval(index, length, before);
    }

    @Override
    public void removeIndexInterval(final int index0, final int index1) {
        if (disabled)
            return;
        super.removeIndexInterval(index0, index1);
    }
}
