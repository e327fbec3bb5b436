package xcnf.core.keylist;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JComboBox;

import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.model.ViewModel;

/**
 * Edits a key of a keylist by its value: a choice of the keylist's entries (and none). The
 * keylist is the first word of EDITOR_PARAMS, else the column's keylist.
 */
public class KeylistEditor extends Editor<Object> {

	private static final long serialVersionUID = 1L;

	/** An entry of the choice: a key shown as its text. */
	protected static final class Item {
		public final Object key;
		public final String text;

		public Item(Object key, String text) {
			this.key = key;
			this.text = text;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private transient JComboBox<Item> choice;

	protected String getKeylistName() {
		String name = params == null || params.isBlank() ? null : params.trim().split("\\s+")[0];
		return name != null ? name : columnDesc.getKeylistName();
	}

	@Override
	public Component getMaskCellEditorComponent(ViewModel model, Object value, boolean selectMode, int row, int column) {
		Keylist keylist = model.getViewContext().getInstance(KeylistManager.class).getKeylist(getKeylistName());
		choice = new JComboBox<>();
		choice.addItem(new Item(null, ""));
		Object key = model.getColumnDesc(column).transform(value);
		for (Item item : items(keylist)) {
			choice.addItem(item);
			if (key != null && Objects.equals(ColumnDescs.convert(item.key, key.getClass()), key)) {
				choice.setSelectedItem(item);
			}
		}
		choice.addActionListener(event -> stopCellEditing());
		return choice;
	}

	/** The keylist's entries in the order of its view's rows. */
	protected List<Item> items(Keylist keylist) {
		ViewModel base = keylist.getBaseModel();
		List<Item> items = new ArrayList<>();
		for (int row = 0; row < base.getRowCount(); row++) {
			Object key = base.getValueAt(row, keylist.getKeyIndex());
			items.add(new Item(key, String.valueOf(keylist.getValue(key))));
		}
		return items;
	}

	@Override
	public Object getCellEditorValue() {
		Item item = (Item) choice.getSelectedItem();
		return item == null ? null : item.key;
	}

	/** Opens the choice's list. */
	public void startCellEditing() {
		if (choice != null && choice.isShowing()) {
			choice.showPopup();
		}
	}

}
