/*
 * An editable JMemoryComboBox that hands the editor's item to addItem when an entry is committed.
 * The listener installed by both constructors treats events whose modifiers are exactly
 * BUTTON1_MASK as a choice from the list and copies the selected model item into the editor. Other
 * events pass the editor's item to addItem, but only while the popup is closed. setEditable(true)
 * is called after the listener is registered.
 */
package ixrevel.ui.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.ComboBoxModel;

public class JAutoMemoryComboBox<E> extends JMemoryComboBox<E> {

    private static final long serialVersionUID = 1L;

    public JAutoMemoryComboBox(final ComboBoxModel<E> aModel) {
        super(aModel);

        addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                // Modifiers of exactly BUTTON1_MASK copy the model selection into the editor. Any
                // other event adds the editor's item, but only when the popup is hidden.
                if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
                    final Object selectedItem = getModel().getSelectedItem();
                    getEditor().setItem(selectedItem);
                } else if (!isPopupVisible()) {
                    addItem((E) getEditor().getItem());
                }
            }
        });

        setEditable(true);
    }

    /**
     * Same listener and editability as the model constructor, over the given array of items.
     */
    public JAutoMemoryComboBox(final E[] items) {
        super(items);

        addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
                    final Object selectedItem = getModel().getSelectedItem();
                    getEditor().setItem(selectedItem);
                } else if (!isPopupVisible()) {
                    addItem((E) getEditor().getItem());
                }
            }
        });

        setEditable(true);
    }
}
