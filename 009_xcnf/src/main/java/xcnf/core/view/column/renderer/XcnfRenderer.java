/*
 * Renders view model cells as text, both in tables and outside them. Both entry points run through
 * show, which swaps a keylist column's key for its keylist value, aligns by the shown value's type
 * and sets the text from toText. The table path first converts view indices to model indices, then
 * colours the background and picks a border. The borders are static state shared by all renderers,
 * so recreateBorders has to run after the look and feel is set.
 */
package xcnf.core.view.column.renderer;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;

/**
 * The renderer of view cells: a key of a keylist column as its keylist value, numbers right
 * aligned, dates as dd.MM.yyyy[ HH:mm], true as a check mark; the background is the model's cell
 * colour unless the cell is selected.
 */
public class XcnfRenderer extends DefaultTableCellRenderer implements CellRenderer {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(XcnfRenderer.class);

	public static final String DATE_PATTERN = "dd.MM.yyyy";
	public static final String DATE_TIME_PATTERN = "dd.MM.yyyy HH:mm";

	/**
	 * Null until recreateBorders runs; until then a focused cell gets the plain border.
	 */
	private static Border focusBorder;
	private static Border plainBorder = new EmptyBorder(1, 1, 1, 1);

	/** Takes the cell borders of the look and feel in force (after it was set). */
	public static void recreateBorders() {
		focusBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
		plainBorder = new EmptyBorder(1, 1, 1, 1);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (table.getModel() instanceof ViewModel) {
			ViewModel model = (ViewModel) table.getModel();
			// Sorting or moving columns makes view indices differ from model indices, and the
			// model's descriptions and colours are looked up by model index.
			int modelRow = table.convertRowIndexToModel(row);
			int modelColumn = table.convertColumnIndexToModel(column);
			show(model, value, modelColumn);
			// A selected cell skips the model colour so the selection background shows; when the
			// model gives no colour, the table background is used.
			Color color = isSelected ? null : model.getTableColor(modelRow, modelColumn);
			setBackground(color != null ? color : isSelected ? table.getSelectionBackground() : table.getBackground());
		}
		setBorder(hasFocus && focusBorder != null ? focusBorder : plainBorder);
		return this;
	}

	@Override
	public Component getModelCellRendererComponent(ViewModel model, Object value, int row, int column) {
		show(model, value, column);
		return this;
	}

	private void show(ViewModel model, Object value, int column) {
		AbstractColumnDesc columnDesc = model.getColumnDesc(column);
		Object shown = value;
		if (value != null && columnDesc.getKeylistName() != null) {
			try {
				// A key the keylist does not map shows as the key itself; a failed lookup is only
				// logged and also leaves the raw value.
				Object keylistValue = model.getViewContext().getInstance(KeylistManager.class).getKeylist(columnDesc.getKeylistName()).getValue(value);
				shown = keylistValue != null ? keylistValue : value;
			} catch (RuntimeException unknownKeylist) {
				logger.debug("keylist {} not read", columnDesc.getKeylistName(), unknownKeylist);
			}
		}
		// Alignment follows the shown value, so a numeric key mapped to a text label aligns left.
		setHorizontalAlignment(shown instanceof Number ? SwingConstants.RIGHT : shown instanceof Boolean ? SwingConstants.CENTER : SwingConstants.LEFT);
		setText(toText(shown));
	}

	/** The text of a value as cells show it; null as "". */
	public static String toText(Object value) {
		if (value == null) {
			return "";
		} else if (value instanceof Boolean) {
			// False shows as an empty cell, just like null.
			return (Boolean) value ? "\u2713" : "";
		} else if (value instanceof Date) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime((Date) value);
			// A date at exactly midnight shows without its time: 05.03.2021 00:00 gives
			// "05.03.2021", while 14:30 gives "05.03.2021 14:30".
			boolean time = calendar.get(Calendar.HOUR_OF_DAY) != 0 || calendar.get(Calendar.MINUTE) != 0;
			return new SimpleDateFormat(time ? DATE_TIME_PATTERN : DATE_PATTERN).format((Date) value);
		}
		return value.toString();
	}

}
