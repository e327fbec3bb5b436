package xcnf.core.keylist;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Objects;

import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.model.ViewModel;

/**
 * A keylist (XCNF_KEYLIST row): the rows of a view, a key column and the column of the value a
 * key stands for. The rows are loaded on first use and again after {@link #setReload}(true).
 */
public class Keylist {

	private final ViewContext viewContext;
	private final String name;
	private final String viewName;
	private final String keyColumn;
	private final String valueColumn;
	private ViewModel baseModel;
	private boolean reload;

	Keylist(ViewContext viewContext, String name, String viewName, String keyColumn, String valueColumn) {
		this.viewContext = viewContext;
		this.name = name;
		this.viewName = viewName;
		this.keyColumn = keyColumn;
		this.valueColumn = valueColumn;
	}

	/** The model of the keylist's view with its rows. */
	public synchronized ViewModel getBaseModel() {
		try {
			if (baseModel == null) {
				baseModel = ViewModelGenerator.generator(viewContext).viewName(viewName).generateViewModel().getBaseModel();
			} else if (reload) {
				baseModel.refresh(null);
			}
			reload = false;
			return baseModel;
		} catch (IOException failure) {
			throw new UncheckedIOException("can't load keylist " + name, failure);
		}
	}

	/** The rows are loaded again on the next use. */
	public synchronized void setReload(boolean reload) {
		this.reload = reload;
	}

	public int getKeyIndex() {
		return columnOf(getBaseModel(), keyColumn);
	}

	/** The row of the base model holding the key, -1 when there is none. */
	public int getRow(Object key) {
		return rowOf(getBaseModel(), key);
	}

	/** The value the key stands for, null for an unknown key. */
	public Object getValue(Object key) {
		ViewModel model = getBaseModel();
		int row = rowOf(model, key);
		return row < 0 ? null : model.getValueAt(row, columnOf(model, valueColumn));
	}

	private int rowOf(ViewModel model, Object key) {
		int keyIndex = columnOf(model, keyColumn);
		Object value = model.getColumnDesc(keyIndex).transform(key);
		if (value != null) {
			for (int row = 0; row < model.getRowCount(); row++) {
				if (Objects.equals(value, model.getValueAt(row, keyIndex))) {
					return row;
				}
			}
		}
		return -1;
	}

	private int columnOf(ViewModel model, String column) {
		int index = model.findColumn(column);
		if (index < 0) {
			throw new IllegalStateException("keylist " + name + ": view " + viewName + " has no column " + column);
		}
		return index;
	}

}
