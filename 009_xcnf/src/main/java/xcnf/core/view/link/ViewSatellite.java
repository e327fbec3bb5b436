package xcnf.core.view.link;

import java.util.Arrays;

import xcnf.core.view.model.ViewModel;

/**
 * The tie of a detail model to its master model through a link: the master rows the detail
 * follows, kept as rows of the master's base model.
 */
public class ViewSatellite {

	private final ViewModel masterModel;
	private final LinkDesc linkDesc;
	private int[] baseRows = new int[0];

	public ViewSatellite(ViewModel masterModel, LinkDesc linkDesc) {
		this.masterModel = masterModel;
		this.linkDesc = linkDesc;
	}

	public LinkDesc getLinkDesc() {
		return linkDesc;
	}

	/** The model passed as master, whose rows and selection {@link #setMasterRows} takes. */
	public ViewModel getMasterModel() {
		return masterModel;
	}

	public ViewModel getMasterBaseModel() {
		return masterModel.getBaseModel();
	}

	/** The followed master rows, as rows of {@link #getMasterBaseModel()}. */
	public int[] getBaseRowIndizes() {
		return baseRows.clone();
	}

	/** Follows these rows of the master model. */
	public void setMasterRows(int[] masterRows) {
		baseRows = Arrays.stream(masterRows).map(masterModel::getBaseRow).toArray();
	}

}
