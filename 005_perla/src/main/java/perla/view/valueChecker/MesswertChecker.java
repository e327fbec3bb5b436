/*
 * Column checker for measurement values whose rules depend on a dimension number read from a
 * configured column in the same row. setParams must supply that column name before checkValue
 * runs. The value is parsed as a number, with a comma accepted as the decimal separator, and
 * checked against the rule for its dimension. It is returned unchanged if it passes; otherwise an
 * exception with a German message is thrown.
 */
package perla.view.valueChecker;

import was.bio.BioAusws;

import wfis.perla.Variants;

import xcnf.basicPackage.IDataModel;
import xcnf.core.context.ViewContext;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.checker.LegacyValueChecker;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.table.TableModels;

public final class MesswertChecker implements LegacyValueChecker {

	private String nameOfDimensionCol;

	/**
	 * @param params der Name der DimNrSpalte als String
	 */
	@Override
	public void setParams(final String params) {
		this.nameOfDimensionCol = params;
	}

	@Override
	public Object checkValue(
			final ViewContext ctx,
			final Object value,
			final IDataModel model,
			final int row,
			final int column) throws Exception {
		final Integer dimNr = (Integer) TableModels.getValueAt(model, row, this.nameOfDimensionCol);

		// Without a dimension or a value nothing is checked, and the value, even null, passes.
		if ((dimNr == null) || (value == null)) {
			return value;
		}
		final Double messwertValue;
		try {
			// Example: "2,5" becomes "2.5" and parses to 2.5; text such as "abc" fails with the
			// message below.
			final String valueAsString = value.toString().replace(',', '.');
			messwertValue = Double.valueOf(valueAsString);
		} catch (final NumberFormatException exc) {
			throw new Exception("Messwert ist keine gültige Zahl: " + value, exc);
		}

		final double messwert = messwertValue;
		switch (dimNr) {
			case 1:
			case 4:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				if (messwert <= 0.0) {
					throw new Exception("Messwert muss größer 0 sein");
				}

				break;
			case 2:
				if (!isIntegerValue(messwertValue)) {
					throw new Exception("es sind nur ganze Zahlen erlaubt");
				}
				if (messwert < 0.0 || messwert > 7.0) {
					throw new Exception("Messwert muss zwischen 0 und 7 liegen");
				}

				break;
			case 3:
				if (!isIntegerValue(messwertValue)) {
					throw new Exception("es sind nur ganze Zahlen erlaubt");
				}

				final Variants.Variant variant = Variants.getVariantFor(ctx);
				// For the BW variant 0 is rejected as well, so BW allows 1 to 5 while other
				// variants allow 0 to 5.
				if (variant == Variants.Variant.BW && (messwert <= 0.0 || messwert > 5.0)) {
					throw new Exception("Messwert muss zwischen 1 und 5 liegen");
				}
				if (messwert < 0.0 || messwert > 5.0) {
					throw new Exception("Messwert muss zwischen 0 und 5 liegen");
				}

				break;
			case 13:
				if (messwert < 0.0 || messwert > 100.0) {
					throw new Exception("Messwert muss zwischen 0 und 100% liegen");
				}

				break;
			case 14:
				final Variants.Variant currentVariant = Variants.getVariantFor(ctx);
				if (currentVariant == Variants.Variant.BW
						&& Utilities.isDoubleEquals(messwert, 0d)
						&& BioAusws.isFliessgewaesserProbe((ViewModel) model, row)) {
					throw new Exception("Messwert darf nicht 0 sein.");
				}

				break;
			// Unlisted dimensions, such as 5 or 6, are accepted once the value parses.
			default:
				break;
		}
		return value;
	}

	private static boolean isIntegerValue(final double messwert) {
		// Example: 3.0 gives true and 3.5 gives false.
		return messwert == (int) messwert;
	}
}
