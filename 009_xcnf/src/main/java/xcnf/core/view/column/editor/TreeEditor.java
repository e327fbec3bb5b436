package xcnf.core.view.column.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * A keylist editor for a keylist forming a tree: EDITOR_PARAMS "keylist parentColumn [width
 * height]" name the keylist and the column of its view holding an entry's parent key; the entries
 * show in tree order, indented by their depth.
 */
public class TreeEditor extends KeylistEditor {

	private static final long serialVersionUID = 1L;

	@Override
	protected List<Item> items(Keylist keylist) {
		String[] words = params.trim().split("\\s+");
		List<Item> entries = super.items(keylist);
		ViewModel base = keylist.getBaseModel();
		int parentColumn = ViewModels.findColumn(base, words[1]);
		List<Item> ordered = new ArrayList<>();
		addChildren(null, 0, entries, base, parentColumn, ordered);
		return ordered;
	}

	/** Adds the entries (rows of base) whose parent is parent, each followed by its children. */
	private static void addChildren(Object parent, int depth, List<Item> entries, ViewModel base, int parentColumn, List<Item> ordered) {
		for (int row = 0; row < entries.size(); row++) {
			Item entry = entries.get(row);
			Object entryParent = base.getValueAt(row, parentColumn);
			boolean root = entryParent == null || Objects.equals(entryParent, entry.key);
			if (depth < entries.size() && (parent == null ? root : !root && Objects.equals(String.valueOf(entryParent), String.valueOf(parent)))) {
				ordered.add(new Item(entry.key, "  ".repeat(depth) + entry));
				addChildren(entry.key, depth + 1, entries, base, parentColumn, ordered);
			}
		}
	}

}
