/*
 * A combo box whose text field completes typed text to the first model entry whose toString starts
 * with it, ignoring case. Each constructor puts a CBDocument into the editor's text field and
 * registers an action listener. Every non-empty insertion into that document fires an action
 * event, and the listener then either copies the selected item into the field or searches the
 * model. A match is selected and its untyped remainder is highlighted, and no match selects
 * defaultItem or the first entry. The four constructors differ only in how the underlying model is
 * built.
 */
package ixrevel.ui.swing;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This class extends JComboBox to add autoComplete feature
 * 
 * 
 */
public final class JAutoCompleteComboBox<E> extends JComboBox<E> {

    private static final long serialVersionUID = 1L;

    /**
     * Item selected when the typed text matches no entry; when null, index 0 is selected instead
     * (nothing on an empty model).
     */
    private Object defaultItem;

    /**
     * Document for the editor field that turns each non-empty insertion into an action event, so
     * completion runs on every keystroke and not only on Enter. Null text is ignored. The event is
     * fired after the text is stored, so the listener reads the updated field.
     */
    protected class CBDocument extends PlainDocument {

        private static final long serialVersionUID = 1L;

        @Override
        public void insertString(final int offs, final String str,
                final AttributeSet a) throws BadLocationException {
            if (str == null)
                return;
            super.insertString(offs, str, a);
            if (str.length() != 0)
                doFireActionEvent();
        }
    }

    /**
     * The completion wiring is installed only when an editor exists and its component is a
     * JTextField. Otherwise the box behaves as a plain JComboBox.
     */
    public JAutoCompleteComboBox() {
        super();
        if (getEditor() != null) {
            final Component editorComponent = getEditor().getEditorComponent();
            if (editorComponent instanceof JTextField) {
                final JTextField textField = (JTextField) editorComponent;
                textField.setDocument(new CBDocument());
                addActionListener(evt -> {
                    final ComboBoxModel<E> aModel = getModel();
                    final JTextField editorField = (JTextField) getEditor()
                            .getEditorComponent();
                    // Modifiers of exactly BUTTON1_MASK copy the model's selected item into
                    // the text field, or clear it when nothing is selected. Any other event runs
                    // the prefix matching.
                    if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
                        final Object selected = aModel.getSelectedItem();
                        // setText(null) leaves the field empty when the model has no selection.
                        editorField.setText(selected == null ? null
                                : selected.toString());
                    } else {
                        // Empty text matches every entry, because a region of length 0 always
                        // matches, so the first entry is picked.
                        final String text = editorField.getText();
                        // Scans in model order and stops at the first entry whose text begins with
                        // the typed text, ignoring case. regionMatches fails when the entry is
                        // shorter than the typed text. Example: typing "ap" over "Banana",
                        // "Apple", "Apricot" selects "Apple", rewrites the field to "Apple" and
                        // highlights characters 2 to 5, "ple".
                        for (int i = 0; i < aModel.getSize(); i++) {
                            final Object current = aModel.getElementAt(i);
                            final String curString = current.toString();
                            if (curString != null
                                    && curString.regionMatches(true, 0, text,
                                            0, text.length())) {
                                setSelectedItem(current);
                                editorField.setText(curString);
                                // Highlighting from the typed length to the end marks the
                                // completed part, so the next typed character replaces it instead
                                // of being appended after it.
                                editorField.setSelectionStart(text.length());
                                editorField.setSelectionEnd(curString.length());
                                return;
                            }
                        }
                        // default selection
                        if (defaultItem == null) {
                            // JComboBox rejects index 0 on an empty model, so there nothing is
                            // selected.
                            setSelectedIndex(aModel.getSize() > 0 ? 0 : -1);
                        } else {
                            setSelectedItem(defaultItem);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same completion wiring as the no-argument constructor, applied over the supplied model.
     */
    public JAutoCompleteComboBox(final ComboBoxModel<E> aModel) {
        super(aModel);
        if (getEditor() != null) {
            final Component editorComponent = getEditor().getEditorComponent();
            if (editorComponent instanceof JTextField) {
                final JTextField textField = (JTextField) editorComponent;
                textField.setDocument(new CBDocument());
                addActionListener(evt -> {
                    final ComboBoxModel<E> model = getModel();
                    final JTextField editorField = (JTextField) getEditor()
                            .getEditorComponent();
                    if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
                        final Object selected = model.getSelectedItem();
                        editorField.setText(selected == null ? null
                                : selected.toString());
                    } else {
                        final String text = editorField.getText();
                        for (int i = 0; i < model.getSize(); i++) {
                            final Object current = model.getElementAt(i);
                            final String curString = current.toString();
                            if (curString != null
                                    && curString.regionMatches(true, 0, text,
                                            0, text.length())) {
                                setSelectedItem(current);
                                editorField.setText(curString);
                                editorField.setSelectionStart(text.length());
                                editorField.setSelectionEnd(curString.length());
                                return;
                            }
                        }
                        // default selection
                        if (defaultItem == null) {
                            setSelectedIndex(model.getSize() > 0 ? 0 : -1);
                        } else {
                            setSelectedItem(defaultItem);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same completion wiring, over a model built from the array.
     */
    public JAutoCompleteComboBox(final E[] items) {
        super(items);
        if (getEditor() != null) {
            final Component editorComponent = getEditor().getEditorComponent();
            if (editorComponent instanceof JTextField) {
                final JTextField textField = (JTextField) editorComponent;
                textField.setDocument(new CBDocument());
                addActionListener(evt -> {
                    final ComboBoxModel<E> aModel = getModel();
                    final JTextField editorField = (JTextField) getEditor()
                            .getEditorComponent();
                    if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
                        final Object selected = aModel.getSelectedItem();
                        editorField.setText(selected == null ? null
                                : selected.toString());
                    } else {
                        final String text = editorField.getText();
                        for (int i = 0; i < aModel.getSize(); i++) {
                            final Object current = aModel.getElementAt(i);
                            final String curString = current.toString();
                            if (curString != null
                                    && curString.regionMatches(true, 0, text,
                                            0, text.length())) {
                                setSelectedItem(current);
                                editorField.setText(curString);
                                editorField.setSelectionStart(text.length());
                                editorField.setSelectionEnd(curString.length());
                                return;
                            }
                        }
                        // default selection
                        if (defaultItem == null) {
                            setSelectedIndex(aModel.getSize() > 0 ? 0 : -1);
                        } else {
                            setSelectedItem(defaultItem);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same completion wiring, over a model built from the Vector.
     */
    public JAutoCompleteComboBox(final Vector<E> items) {
        super(items);
        if (getEditor() != null) {
            final Component editorComponent = getEditor().getEditorComponent();
            if (editorComponent instanceof JTextField) {
                final JTextField textField = (JTextField) editorComponent;
                textField.setDocument(new CBDocument());
                addActionListener(evt -> {
                    final ComboBoxModel<E> aModel = getModel();
                    final JTextField editorField = (JTextField) getEditor()
                            .getEditorComponent();
                    if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
                        final Object selected = aModel.getSelectedItem();
                        editorField.setText(selected == null ? null
                                : selected.toString());
                    } else {
                        final String text = editorField.getText();
                        for (int i = 0; i < aModel.getSize(); i++) {
                            final Object current = aModel.getElementAt(i);
                            final String curString = current.toString();
                            if (curString != null
                                    && curString.regionMatches(true, 0, text,
                                            0, text.length())) {
                                setSelectedItem(current);
                                editorField.setText(curString);
                                editorField.setSelectionStart(text.length());
                                editorField.setSelectionEnd(curString.length());
                                return;
                            }
                        }
                        // default selection
                        if (defaultItem == null) {
                            setSelectedIndex(aModel.getSize() > 0 ? 0 : -1);
                        } else {
                            setSelectedItem(defaultItem);
                        }
                    }
                });
            }
        }
    }

    /**
     * Set the default item of this combo-box.
     * 
     * @param item the item selected when the typed text matches no entry
     */
    public void setDefaultItem(final E item) {
        // Read on every unmatched search. Passing null restores the fall-back to index 0.
        defaultItem = item;
    }

    /**
     * Gives CBDocument a path to the protected fireActionEvent, so document edits reach the action
     * listeners registered by the constructors.
     */
    void doFireActionEvent() {
        super.fireActionEvent();
    }
}
