// Stand-in for was.AbstractBioMwModel of the water biology library PERLA uses (not part of this
// code base): the model of a probe's measured values (taxon rows), with the row rules its
// subclasses build on: link values set through setValueAt on insert, a taxon once per probe, and
// the measured value computed from the original value.
package was;

import java.util.Objects;
import java.util.stream.IntStream;

import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public abstract class AbstractBioMwModel extends SimpleViewModel {

	private static final long serialVersionUID = 1L;

	/** The columns that identify a taxon of a probe (those present in the view). */
	private static final String[] UNIQUE_COLUMNS = { "PROB_NR", "DV_NR", "FREITEXT_TAXON", "CF", "FORM_NR" };

	/** Sets the value; a change that makes the row's taxon a second one of its probe is undone and refused. */
	@Override
	public void setValueAt(Object value, int row, int column) {
		Object old = getValue(row, column);
		super.setValueAt(value, row, column);
		if (checkUnique(row, column) && uniqueConstraintsOnRowChangeViolated(row)) {
			setValue(old, row, column);
			throw new IllegalArgumentException("Das Taxon ist in dieser Probe schon erfasst.");
		}
	}

	/** Sets the value as the column's class, without checker and rules. */
	public void silentSetValue(Object value, int row, int column) {
		setValue(getColumnDesc(column).transform(value), row, column);
	}

	/** Inserts a row when {@link #canInsert} allows it, else returns -1. */
	@Override
	public int insertRow() {
		return canInsert(true) ? insert(0) : -1;
	}

	/** The new row's link values are set again through setValueAt, so the rules on them apply. */
	@Override
	protected int insert(int linkRowIndex) {
		int row = super.insert(linkRowIndex);
		if (linkRowIndex >= 0 && linkRowIndex < ViewModels.retrieveMasterSelection(this).length) {
			for (String column : getSatellite().getLinkDesc().getDetailColumns()) {
				ViewModels.setValueAt(this, ViewModels.getValueAt(this, row, column), row, column);
			}
		}
		return row;
	}

	/** Whether a row may be inserted: with accessControl only when the user may edit the view. */
	public boolean canInsert(boolean accessControl) {
		return !accessControl || getViewDesc().isEditable();
	}

	/** Whether a change of the column is checked against the taxa of the probe. */
	protected boolean checkUnique(int row, int column) {
		return ViewModels.isColumnIndexAnyOf(this, column, UNIQUE_COLUMNS);
	}

	/** Whether another row has the same values in all taxon columns as this row. */
	protected boolean uniqueConstraintsOnRowChangeViolated(int row) {
		int[] columns = IntStream.range(0, getColumnCount()).filter(column -> ViewModels.isColumnIndexAnyOf(this, column, UNIQUE_COLUMNS)).toArray();
		return IntStream.range(0, getRowCount())
				.anyMatch(other -> other != row && IntStream.of(columns).allMatch(column -> Objects.equals(getValue(other, column), getValue(row, column))));
	}

	/** The row of the master's base model this detail follows (the first one), -1 for none. */
	public int getMasterBaseRow() {
		int[] masterRows = ViewModels.retrieveMasterSelection(this);
		return masterRows.length == 0 ? -1 : masterRows[0];
	}

	/**
	 * Computes the row's measured value from its original value (a row without one stays as it
	 * is): macrozoobenthos per m² (dimension 4) by the probe's sampled area, phytoplankton times
	 * FAKTOR_PHYTO, zooplankton by {@link #updateZooPlankton}, the others as counted; diatom
	 * counts (dimension 14) also get their percentage of the probe's counts.
	 */
	public void update(int row) {
		Double original = ViewModels.getValueAt(this, row, "ORIGINAL", Double.class);
		if (original == null) {
			return;
		}
		int biokomponente = biokomponenteOf(row);
		Integer dimension = ViewModels.getValueAt(this, row, "DIMENSION_NR", Integer.class);
		if ((biokomponente & 32) != 0) {
			updateZooPlankton(row);
		} else if ((biokomponente & 3) != 0 && Objects.equals(dimension, 4)) {
			Double flaeche = ViewModels.getValueAt(this, row, "BEPROBTE_FLAECHE", Double.class);
			if (flaeche != null && flaeche > 0) {
				setMesswert(this, row, original / flaeche);
			}
		} else if ((biokomponente & 16) != 0) {
			Double faktor = ViewModels.getValueAt(this, row, "FAKTOR_PHYTO", Double.class);
			setMesswert(this, row, faktor == null ? original : original * faktor);
		} else {
			setMesswert(this, row, original);
		}
		if (Objects.equals(dimension, 14)) {
			Object probe = ViewModels.getValueAt(this, row, "PROB_NR");
			double sum = IntStream.range(0, getRowCount())
					.filter(other -> Objects.equals(ViewModels.getValueAt(this, other, "PROB_NR"), probe)
							&& Objects.equals(ViewModels.getValueAt(this, other, "DIMENSION_NR", Integer.class), 14))
					.mapToObj(other -> ViewModels.getValueAt(this, other, "ORIGINAL", Double.class)).filter(Objects::nonNull)
					.mapToDouble(Double::doubleValue).sum();
			setValue(sum > 0 ? 100 * original / sum : null, row, findColumn("PROZENT"));
		}
	}

	/** The taxon's biocomponent, else the probe's biocomponents. */
	private int biokomponenteOf(int row) {
		Integer taxon = ViewModels.getValueAtQuietly(this, row, "BIOKOMPONENTE_NR", Integer.class);
		Integer probe = ViewModels.getValueAtQuietly(this, row, "M_BIOKOMPONENTE", Integer.class);
		return taxon != null ? taxon : probe != null ? probe : 0;
	}

	/** Zooplankton: the counted individuals times FAKTOR_ZOO_PL (as counted without it). */
	protected void updateZooPlankton(int row) {
		Double original = ViewModels.getValueAt(this, row, "ORIGINAL", Double.class);
		Double faktor = ViewModels.getValueAt(this, row, "FAKTOR_ZOO_PL", Double.class);
		setMesswert(this, row, faktor == null ? original : original * faktor);
	}

	/**
	 * Zooplankton counted in a part volume (limnological count): the individuals times
	 * FAKTOR_ZOO_PL (1 without it) per litre of the counted volume ZAEHL_VOL; without a counted
	 * volume the row stays as it is.
	 */
	protected void updateZooPlanktonLimno(ViewModel model, int row) {
		Double original = ViewModels.getValueAt(model, row, "ORIGINAL", Double.class);
		Double faktor = ViewModels.getValueAt(model, row, "FAKTOR_ZOO_PL", Double.class);
		Double zaehlVol = ViewModels.getValueAt(model, row, "ZAEHL_VOL", Double.class);
		if (original != null && zaehlVol != null && zaehlVol > 0) {
			setMesswert(model, row, original * (faktor == null ? 1 : faktor) / zaehlVol);
		}
	}

	private static void setMesswert(ViewModel model, int row, double messwert) {
		int column = ViewModels.findColumn(model, "MESSWERT");
		if (!Objects.equals(model.getValueAt(row, column), messwert)) {
			model.setValue(messwert, row, column);
		}
	}

}
