/*
 * Table model for rows under a master row. Which cells are editable or required follows a chain:
 * DV_NR unlocks most columns, DIMENSION_NR unlocks the measurement columns, and bit masks in
 * BIOKOMPONENTE_NR and M_BIOKOMPONENTE pick the type-specific columns. setValueAt keeps dependent
 * cells consistent by clearing or resetting FREITEXT_TAXON, NR, DIMENSION_NR and MESSWERT when the
 * cells they rest on change, and new rows copy defaults from the row above.
 */
package perla.view.model;

import java.sql.SQLException;
import java.util.Objects;

import was.bio.BioAusws;

import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.Keylist;
import xcnf.core.keylist.KeylistManager;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public class NewTaxonModel extends BioMwModel {

	private static final long serialVersionUID = 1L;
	private static final String DEFAULT_FREITEXT_TAXON = "-";

	/**
	 * Checks run in order and return at the first that applies; later checks assume DV_NR and then
	 * DIMENSION_NR are already set.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (!super.isCellEditable(rowIndex, columnIndex)) {
			return false;
		}

		Number dvNr = ViewModels.getValueAt(this, rowIndex, "DV_NR", Number.class);
		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "M_BIOKOMPONENTE")) {
			return dvNr == null;
		}

		// Without DV_NR these source cells are open; once DV_NR is set and any of them holds a
		// value, only the filled ones stay editable, otherwise all three are.
		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "FROM_TAXA", "FROM_DVNR", "FROM_TAXA_NAME")) {
			if (dvNr == null) {
				return true;
			} else {
				final boolean valuesSet = ViewModels.getValueAt(this, rowIndex, "FROM_TAXA") != null
						|| ViewModels.getValueAt(this, rowIndex, "FROM_DVNR") != null
						|| ViewModels.getValueAt(this, rowIndex, "FROM_TAXA_NAME") != null;
				return valuesSet ? getValueAt(rowIndex, columnIndex) != null : true;
			}
		}

		if (dvNr == null) {
			return false;
		}

		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "NEW_TAXA")) {
			return true;
		}

		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "FREITEXT_TAXON")) {
			return Objects.requireNonNullElse(ViewModels.getValueAt(this, rowIndex, "NEW_TAXA", Boolean.class),
					Boolean.FALSE);
		}

		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "CF")) {
			return true;
		}

		final Number dim = ViewModels.getValueAt(this, rowIndex, "DIMENSION_NR", Number.class);

		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "DIMENSION_NR")) {
			// DIMENSION_NR stays editable while empty, or when the taxon's component bits share
			// none with the master's, e.g. taxon 4 against master 3 gives 4 & 3 = 0.
			return dim == null || isUngleichProbe(rowIndex);
		}

		if (dim == null) {
			return false;
		}

		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "MZB_GKL_NR")) {
			return !BioAusws.isFliessgewaesserProbe(this, rowIndex);
		}

		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "FAKTOR_ZOO_PL", "ZAEHL_VOL", "ZGK_NR", "SYSTEM_NR",
				"GKL_VOLUMEN")) {
			return isZpProbe(rowIndex);
		}

		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "FAKTOR_PHYTO", "GROESSE_KAT")) {
			return isPpProbe(rowIndex);
		}

		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "VITALITAET_NR", "IND_BELEG", "IND_LABOR")) {
			return isMZB(rowIndex);
		}

		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "GESCHLECHT_NR")) {
			return isMZB(rowIndex) || isZpProbe(rowIndex);
		}

		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "Z_VOLUMEN")) {
			return isPpProbe(rowIndex) || isZpProbe(rowIndex);
		}

		return true;
	}

	/**
	 * The FROM_ cells are required only while DV_NR is empty, and FREITEXT_TAXON is required
	 * exactly when it is editable, that is when NEW_TAXA is true and the earlier locks pass.
	 */
	@Override
	public boolean isNotNull(int rowIndex, int columnIndex) {
		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "FROM_TAXA", "FROM_DVNR", "FROM_TAXA_NAME")) {
			return ViewModels.getValueAt(this, rowIndex, "DV_NR", Number.class) == null;
		}

		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "FREITEXT_TAXON")) {
			return isCellEditable(rowIndex, columnIndex);
		}

		return super.isNotNull(rowIndex, columnIndex);
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "DV_NR")) {
			Number oldValue = ViewModels.getValueAt(this, rowIndex, "DV_NR", Number.class);
			Number newValue = (Number) value;

			if (newValue != null && !newValue.equals(oldValue)) {
				// A new DV_NR of 0 clears FREITEXT_TAXON and any other value resets it to the
				// dash; NR then takes the OFW_ZT_ZOO_GRP number for that DV_NR, or 0 when there is
				// none.
				final String freiTextTaxon = newValue.longValue() == 0 ? null : DEFAULT_FREITEXT_TAXON;
				ViewModels.setValueAt(this, freiTextTaxon, rowIndex, "FREITEXT_TAXON");
				try {
					final Integer grpNr = SqlExecutor.selectOptionalValue(getViewContext(),
							"select NR from OFW_ZT_ZOO_GRP where DV_NR=?", Integer.class, newValue).orElse(0);
					ViewModels.setValueAt(this, grpNr, rowIndex, "NR");
				} catch (SQLException sqlExc) {
					throw new IllegalStateException(sqlExc);
				}
			}
		} else if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "BIOKOMPONENTE_NR")) {
			// A component change drops a dimension whose component mask no longer overlaps it.
			if (!checkDimTaxon(
					ViewModels.getValueAt(this, rowIndex, "DIMENSION_NR", Number.class),
					(Number) value)) {
				ViewModels.setValueAt(this, null, rowIndex, "DIMENSION_NR");
			}
		} else if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "DIMENSION_NR")) {
			Number oldValue = ViewModels.getValueAt(this, rowIndex, "DIMENSION_NR", Number.class);
			Number newValue = (Number) value;

			// Any change of dimension, setting it from empty included, clears the measured value.
			if (oldValue == null || !oldValue.equals(newValue)) {
				ViewModels.setValueAt(this, null, rowIndex, "MESSWERT");
			}
		} else if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "M_BIOKOMPONENTE")) {
			// The value is stored silently and the master row's dimension is copied, so this
			// branch returns without the normal store and repaint.
			silentSetValue(value, rowIndex, columnIndex);
			ViewModels.setValueAt(this, ViewModels.getValueAt(getMasterModel(), getMasterBaseRow(), "DIMENSION_NR"),
					rowIndex, "DIMENSION_NR");
			return;
		} else if (columnIndex == findColumn("BEMERKUNGEN")) {
			// Remark cells mirror each other; writing the twin through super bypasses this
			// override, so the mirror does not recurse.
			super.setValueAt(value, rowIndex, findColumn("BEMERKUNGEN_DUPL"));
		} else if (columnIndex == findColumn("BEMERKUNGEN_DUPL")) {
			super.setValueAt(value, rowIndex, findColumn("BEMERKUNGEN"));
		} else if (value == null && ViewModels.isColumnIndexAnyOf(this, columnIndex, "FORM_NR")) {
			return;
		} else if (ViewModels.isColumnIndexAnyOf(this, columnIndex, "NEW_TAXA")) {
			final boolean oldTaxaValue = Objects.requireNonNullElse(
					ViewModels.getValueAt(this, rowIndex, "NEW_TAXA", Boolean.class), Boolean.FALSE);
			final boolean newTaxaValue = value == null ? false : (boolean) value;
			final String freitext = ViewModels.getValueAt(this, rowIndex, "FREITEXT_TAXON", String.class);
			// Turning NEW_TAXA on clears the dash placeholder, so the then required text has to be
			// entered; turning it off puts the dash back.
			if (newTaxaValue && !oldTaxaValue && DEFAULT_FREITEXT_TAXON.equals(freitext)) {
				ViewModels.setValueAt(this, null, rowIndex, "FREITEXT_TAXON");
			}
			if (!newTaxaValue && oldTaxaValue) {
				ViewModels.setValueAt(this, DEFAULT_FREITEXT_TAXON, rowIndex, "FREITEXT_TAXON");
			}
		}

		super.setValueAt(value, rowIndex, columnIndex);

		fireTableRowsUpdated(rowIndex, rowIndex);
	}

	@Override
	protected int insert(int linkRowIndex) {
		final int insertedIndex = super.insert(linkRowIndex);
		insertDefaultValues(insertedIndex);
		return insertedIndex;
	}

	/**
	 * Row 0 has no row above; other rows copy BEARBEITER, and ZAEHL_VOL too when isZpProbe holds.
	 */
	private void insertDefaultValues(int rowIndex) {
		if (rowIndex <= 0) {
			return;
		}

		final Object precedingBearbeiter = ViewModels.getValueAt(this, rowIndex - 1, "BEARBEITER");
		ViewModels.setValueAt(this, precedingBearbeiter, rowIndex, "BEARBEITER");

		if (isZpProbe(rowIndex)) {
			final Object precedingZaehlVol = ViewModels.getValueAt(this, rowIndex - 1, "ZAEHL_VOL");
			ViewModels.setValueAt(this, precedingZaehlVol, rowIndex, "ZAEHL_VOL");
		}
	}

	@Override
	public boolean canInsert(boolean accessControl) {
		return ViewModels.retrieveMasterSelection(this).length == 1
				&& super.canInsert(accessControl);
	}

	/**
	 * Both uniqueness hooks answer false for every cell and row, so this model reports no
	 * unique-constraint conflicts.
	 */
	@Override
	protected boolean checkUnique(int rowIndex, int columnIndex) {
		return false;
	}

	@Override
	protected boolean uniqueConstraintsOnRowChangeViolated(int row) {
		return false;
	}

	/**
	 * True when BIOKOMPONENTE_NR has either of the two low bits, e.g. 5 & 3 = 1; an empty value
	 * gives false.
	 */
	private boolean isMZB(int rowIndex) {
		Number biok = ViewModels.getValueAt(this, rowIndex, "BIOKOMPONENTE_NR", Number.class);
		return (biok != null) && ((biok.intValue() & 3) > 0);
	}

	/**
	 * Tests bit 32 of the row's M_BIOKOMPONENTE; isPpProbe tests bit 16 the same way.
	 */
	private boolean isZpProbe(int rowIndex) {
		Number biokProbe = ViewModels.getValueAt(this, rowIndex, "M_BIOKOMPONENTE", Number.class);
		return (biokProbe.intValue() & 32) != 0;
	}

	private boolean isPpProbe(int rowIndex) {
		Number biokProbe = ViewModels.getValueAt(this, rowIndex, "M_BIOKOMPONENTE", Number.class);
		return (biokProbe.intValue() & 16) != 0;
	}

	/**
	 * Without a master model the row counts as differing; otherwise it differs only when both
	 * masks are set and share no bit.
	 */
	private boolean isUngleichProbe(int rowIndex) {
		ViewModel probeModel = getMasterModel();
		if (probeModel == null) {
			return true;
		}
		int rowProbe = getMasterBaseRow();
		Number biokProbe = ViewModels.getValueAt(probeModel, rowProbe, "M_BIOKOMPONENTE", Number.class);
		Number bioktaxon = ViewModels.getValueAt(this, rowIndex, "BIOKOMPONENTE_NR", Number.class);

		return (bioktaxon != null && biokProbe != null) && (bioktaxon.intValue() & biokProbe.intValue()) == 0;
	}

	/**
	 * Reads the dimension's component mask from the OFW_SL_DIMENSION keylist; a missing dimension
	 * or component counts as compatible, and mask 6 keeps component 4 (6 & 4 = 4) but rejects 1.
	 */
	private boolean checkDimTaxon(Number dimNr, Number bkNr) {
		if (dimNr == null || bkNr == null) {
			return true;
		}
		KeylistManager mgr = getViewContext().getInstance(KeylistManager.class);
		Keylist dimensionKeylist = mgr.getKeylist("OFW_SL_DIMENSION");
		ViewModel klModel = dimensionKeylist.getBaseModel();
		int row = dimensionKeylist.getRow(dimNr);
		Number mBiokomponente = ViewModels.getValueAt(klModel, row, "M_BIOKOMPONENTE", Number.class);

		return (mBiokomponente.intValue() & bkNr.intValue()) > 0;
	}

}
