package xcnf.core.view.column.editor;

import java.awt.Component;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.model.ViewModel;

/**
 * The editor of a view column (XCNF_COLUMN.EDITOR_TYPE names it or a subclass, EDITOR_PARAMS are
 * its parameters), in the table and in masks: a check box for Boolean columns, else a text field
 * (empty text is null, a date column takes dd.MM.yyyy[ HH:mm]).
 */
public class Editor<T> extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	protected transient AbstractColumnDesc columnDesc;
	protected String params;
	private transient JComponent component;

	/** Takes the column and its EDITOR_PARAMS; called once when the editor is made. */
	public void setUp(AbstractColumnDesc columnDesc, String params) {
		this.columnDesc = columnDesc;
		this.params = params;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		return getMaskCellEditorComponent((ViewModel) table.getModel(), value, false, table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
	}

	/** The component editing the value of the model's cell (in select mode: a search value). */
	public Component getMaskCellEditorComponent(ViewModel model, Object value, boolean selectMode, int row, int column) {
		if (model.getColumnClass(column) == Boolean.class) {
			JCheckBox box = new JCheckBox();
			box.setSelected(Boolean.TRUE.equals(value));
			box.addActionListener(event -> stopCellEditing());
			component = box;
		} else {
			JTextField field = new JTextField(XcnfRenderer.toText(value));
			field.addActionListener(event -> stopCellEditing());
			component = field;
		}
		return component;
	}

	@Override
	public Object getCellEditorValue() {
		if (component instanceof JCheckBox) {
			return ((JCheckBox) component).isSelected();
		}
		String text = ((JTextField) component).getText();
		if (text.isEmpty()) {
			return null;
		}
		return columnDesc != null && columnDesc.getColumnClass() == Date.class ? toDate(text) : text;
	}

	/** The date of the text, the text itself when it is no date (which the column then refuses). */
	private static Object toDate(String text) {
		for (String pattern : new String[] { XcnfRenderer.DATE_TIME_PATTERN, XcnfRenderer.DATE_PATTERN }) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				format.setLenient(false);
				return format.parse(text.trim());
			} catch (ParseException noDate) {
				// try the next pattern
			}
		}
		return text;
	}

}
