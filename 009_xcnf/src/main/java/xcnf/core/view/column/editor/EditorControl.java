package xcnf.core.view.column.editor;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Ends the cell editing in progress before a function works on the rows.
 */
public final class EditorControl {

	private EditorControl() {
	}

	/**
	 * Stops the editing of the table holding the focus; false when its editor refuses the value.
	 * True when no table is editing.
	 */
	public static boolean stopEditing() {
		Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		JTable table = focus instanceof JTable ? (JTable) focus : (JTable) SwingUtilities.getAncestorOfClass(JTable.class, focus);
		return table == null || !table.isEditing() || table.getCellEditor().stopCellEditing();
	}

}
