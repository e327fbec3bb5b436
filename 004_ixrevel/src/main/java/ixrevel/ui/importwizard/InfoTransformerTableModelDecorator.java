package ixrevel.ui.importwizard;

import ixrevel.ui.swing.table.TableModelDecorator;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableModel;

import org.apache.commons.collections4.FunctorException;
import org.apache.commons.collections4.Transformer;
import org.apache.commons.collections4.TransformerUtils;

/**
 * Shows each column's values through that column's transformer (the nop transformer for columns
 * without one). With info column names on, each column name is followed by its transformer's text.
 */
public class InfoTransformerTableModelDecorator<T extends TableModel> extends TableModelDecorator<T> {

	private static final long serialVersionUID = 1L;

	private Transformer<Object, Object> nopTransformer = TransformerUtils.nopTransformer();
	private final Map<Integer, Transformer<Object, Object>> transformers = new HashMap<>();
	private boolean infoColumnNames;

	public void setNopTransformer(Transformer<Object, Object> nopTransformer) {
		this.nopTransformer = nopTransformer;
	}

	public void setInfoColumnNames(boolean infoColumnNames) {
		if (this.infoColumnNames != infoColumnNames) {
			this.infoColumnNames = infoColumnNames;
			fireTableStructureChanged();
		}
	}

	/**
	 * @param transformer the column's transformer; null for the nop transformer
	 */
	public void setTransformer(int column, Transformer<Object, Object> transformer) {
		transformers.put(column, transformer);
	}

	public Transformer<Object, Object> getTransformer(int column) {
		final Transformer<Object, Object> transformer = transformers.get(column);
		return transformer == null ? nopTransformer : transformer;
	}

	@Override
	public String getColumnName(int column) {
		final String name = super.getColumnName(column);
		return infoColumnNames ? name + " (" + getTransformer(column) + ")" : name;
	}

	/**
	 * A value the column's transformer rejects shows as null.
	 */
	@Override
	public Object getValueAt(int row, int column) {
		try {
			return getTransformer(column).transform(super.getValueAt(row, column));
		} catch (FunctorException rejected) {
			return null;
		}
	}
}
