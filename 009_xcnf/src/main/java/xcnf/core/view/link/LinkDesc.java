package xcnf.core.view.link;

import java.io.Serializable;

/**
 * A link from a master view to a detail view (XCNF_LINK) with its column pairs
 * (XCNF_LINK_COLUMN): a detail row belongs to a master row when each detail column equals its
 * master column.
 */
public class LinkDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String linkName;
	private final String detailView;
	private final String[] masterColumns;
	private final String[] detailColumns;
	private String buttonLabel;
	private boolean hasButton;

	public LinkDesc(String linkName, String detailView, String[] masterColumns, String[] detailColumns) {
		this.linkName = linkName;
		this.detailView = detailView;
		this.masterColumns = masterColumns.clone();
		this.detailColumns = detailColumns.clone();
	}

	public String getLinkName() {
		return linkName;
	}

	public String getDetailView() {
		return detailView;
	}

	public String[] getMasterColumns() {
		return masterColumns.clone();
	}

	public String[] getDetailColumns() {
		return detailColumns.clone();
	}

	/** The title of the detail's tab (BUTTON_LABEL), the link name when unset. */
	public String getButtonLabel() {
		return buttonLabel != null ? buttonLabel : linkName;
	}

	/** Whether the detail shows as a tab of the master (HAS_BUTTON); other links are reached by name. */
	public boolean hasButton() {
		return hasButton;
	}

	public void setButton(String buttonLabel, boolean hasButton) {
		this.buttonLabel = buttonLabel;
		this.hasButton = hasButton;
	}

}
