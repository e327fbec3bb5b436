/*
 * Drives the type step of the import wizard. Choosing a column and then a radio button stores that
 * column's type and format in the wizard properties, and the preview turns into a converting model
 * with the type in each column name. Leaving the step drops those names, and going back past it
 * restores the original model. The other two tests check edge cases of the combo box classes.
 */
package ixrevel.ui.importwizard;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.Properties;

import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

import ixrevel.ui.swing.JAutoCompleteComboBox;
import ixrevel.ui.swing.SeparatorFeaturedComboBoxModel;

class TypeWizardPanelTest {

	@Test
	void storesColumnTypesAndPreviewsWithThem() {
		final DefaultTableModel data = new DefaultTableModel(new Object[][] { { "1234,5", "2024.03.01 10:00:00", "x" } },
				new Object[] { "Wert", "Datum", "Name" });
		final ImportWizardComponents wizard = new ImportWizardComponents();
		wizard.setPreviewTableModel(data);
		final TypeWizardPanel panel = wizard.getWizardPanel(TypeWizardPanel.class);
		wizard.switchPanel(panel);
		final Properties props = wizard.getProperties();
		// Once the step is shown, column 2 holds type "S".
		assertEquals("S", props.getProperty("type2"));

		// A column is selected first, so the radio button that follows writes the type for that
		// column.
		panel.previewTable.setColumnSelectionInterval(0, 0);
		panel.optionNRadioButton.setSelected(true);
		panel.previewTable.setColumnSelectionInterval(1, 1);
		panel.optionDRadioButton.setSelected(true);
		assertEquals("N", props.getProperty("type0"));
		// The decimal "," and the date pattern are taken from the cell texts "1234,5" and
		// "2024.03.01 10:00:00".
		assertEquals(",", props.getProperty("type0.N.decimal"));
		assertEquals("D", props.getProperty("type1"));
		assertEquals("yyyy.MM.dd HH:mm:ss", props.getProperty("type1.D"));

		final TableModel preview = wizard.getPreviewTableModel();
		// The preview now returns converted values: a Double, a Date, and unchanged text for the
		// string column.
		assertEquals(1234.5, preview.getValueAt(0, 0));
		assertTrue(preview.getValueAt(0, 1) instanceof Date);
		assertEquals("x", preview.getValueAt(0, 2));
		assertEquals("Wert (Numerisch)", preview.getColumnName(0));
		// selecting a column shows its stored type
		panel.previewTable.setColumnSelectionInterval(0, 0);
		assertTrue(panel.optionNRadioButton.isSelected());

		// next turns the type suffix off the column names.
		panel.next();
		assertEquals("Wert", preview.getColumnName(0));
		wizard.back();
		panel.back();
		// Going back restores the very model passed in.
		assertSame(data, wizard.getPreviewTableModel());
	}

	@Test
	void typingIntoAnEmptyAutoCompleteBox() {
		final JAutoCompleteComboBox<String> box = new JAutoCompleteComboBox<>();
		box.setEditable(true);
		((JTextField) box.getEditor().getEditorComponent()).setText("x");
		// Typing into a box with no items leaves the selection null.
		assertNull(box.getSelectedItem());
	}

	@Test
	void removingTheSelectedEntryWithNoSelectableNeighbour() {
		final SeparatorFeaturedComboBoxModel model = new SeparatorFeaturedComboBoxModel(new Object[] { "a" });
		// Removing the only, selected element leaves nothing selected.
		model.removeElement("a");
		assertNull(model.getSelectedItem());
		model.addElement("b");
		assertEquals("b", model.getElementAt(0).getDelegate());
		// Added elements are wrapped, and the first added one becomes selected when nothing is.
		assertSame(model.getElementAt(0), model.getSelectedItem());
		model.insertElementAt(null, 0);
		model.removeElementAt(1);
		// The null entry in front is not selectable, so removing the selected element leaves the
		// selection null.
		assertNull(model.getSelectedItem());
	}
}
