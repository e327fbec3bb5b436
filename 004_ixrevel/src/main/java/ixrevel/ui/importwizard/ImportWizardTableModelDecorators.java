package ixrevel.ui.importwizard;

import ixrevel.functors.DateTransformer;
import ixrevel.functors.DoubleTransformer;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

import javax.swing.table.TableModel;

import org.apache.commons.collections4.Transformer;

/**
 * Installs the column transformers that the "typeN" wizard properties of {@link TypeWizardPanel}
 * describe.
 */
public final class ImportWizardTableModelDecorators {

	private ImportWizardTableModelDecorators() {
	}

	/**
	 * Gives each column of {@code tableModel} the transformer of its type: "N" a number transformer
	 * with the column's separators, "D" a date transformer with its pattern. "S", no type and a
	 * date pattern that SimpleDateFormat rejects leave the values unchanged.
	 */
	public static void typeTransformTableModel(InfoTransformerTableModelDecorator<TableModel> tableModel,
			Properties properties) {
		for (int column = 0; column < tableModel.getColumnCount(); column++) {
			final String type = properties.getProperty("type" + column);
			Transformer<Object, Object> transformer = null;
			if ("N".equals(type)) {
				transformer = numberTransformer(properties, column);
			} else if ("D".equals(type)) {
				transformer = dateTransformer(properties, column);
			}
			tableModel.setTransformer(column, transformer);
		}
		tableModel.fireTableStructureChanged();
	}

	private static Transformer<Object, Object> numberTransformer(Properties properties, int column) {
		final String groupingSeparator = TypeWizardPanel.readGroupingSeparator(properties, column);
		String decimalSeparator = TypeWizardPanel.readDecimalSeparator(properties, column);
		if (decimalSeparator == null)
			decimalSeparator = TypeWizardPanel.DEFAULT_DECIMAL_SEPARATOR;
		final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ROOT);
		final DecimalFormat format = new DecimalFormat("#,##0.###", symbols);
		// "(Keins)" is stored as "": no grouping, or integers only
		if (groupingSeparator.isEmpty()) {
			format.setGroupingUsed(false);
		} else {
			symbols.setGroupingSeparator(groupingSeparator.charAt(0));
		}
		if (decimalSeparator.isEmpty()) {
			format.setParseIntegerOnly(true);
		} else {
			symbols.setDecimalSeparator(decimalSeparator.charAt(0));
		}
		format.setDecimalFormatSymbols(symbols);
		return labelled(new DoubleTransformer(ThreadLocal.withInitial(() -> (NumberFormat) format.clone())),
				"Numerisch");
	}

	private static Transformer<Object, Object> dateTransformer(Properties properties, int column) {
		final String pattern = TypeWizardPanel.readDatePattern(properties, column);
		final SimpleDateFormat format;
		try {
			format = new SimpleDateFormat(pattern);
		} catch (IllegalArgumentException invalidPattern) {
			return null;
		}
		return labelled(new DateTransformer(ThreadLocal.withInitial(() -> (DateFormat) format.clone())),
				"Datum " + pattern);
	}

	private static Transformer<Object, Object> labelled(final Transformer<Object, ?> transformer, final String label) {
		return new Transformer<Object, Object>() {

			@Override
			public Object transform(Object input) {
				return transformer.transform(input);
			}

			@Override
			public String toString() {
				return label;
			}
		};
	}
}
