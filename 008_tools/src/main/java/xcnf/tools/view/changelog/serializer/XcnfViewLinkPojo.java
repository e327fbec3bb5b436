package xcnf.tools.view.changelog.serializer;

import com.google.common.base.MoreObjects;

/**
 * One row of xcnf_link, written as a "link" element. Its linkColumn rows are looked up by the same
 * master view plus linkName.
 */
final class XcnfViewLinkPojo implements XcnfPojo {

	/**
	 * Every DECODE maps the flag marker 'x' to 1 and passes other values, including null,
	 * unchanged. Links are sorted by pane position. tool_tip is renamed tooltip to match the
	 * field.
	 */
	final static String QUERY_XCNF_VIEW_LINK_BY_NAME =
			"SELECT link_name," //
					+ "detail_view," //
					+ "button_label," //
					+ "pane_pos," //
					+ "DECODE(has_button,'x',1,has_button)hasButton," //
					+ "DECODE(context_menu,'x',1,context_menu)context_menu," //
					+ "DECODE(default_link,'x',1,default_link)default_link," //
					+ "DECODE(select_link,'x',1,select_link)select_link," //
					+ "DECODE(export_link,'x',1,export_link)export_link," //
					+ "status," //
					+ "link_type," //
					+ "link_params," //
					+ "link_controller," //
					+ "where_template," //
					+ "detail_title," //
					+ "column_modifier," //
					+ "detail_modifier," //
					+ "frame_modifier," //
					+ "sort_list," //
					+ "DECODE(cascade_copy,'x',1,cascade_copy)cascade_copy," //
					+ "DECODE(cascade_delete,'x',1,cascade_delete)cascade_delete,"
					+ "tool_tip tooltip" //
					+ " FROM xcnf_link WHERE master_view=? ORDER BY pane_pos";

	/**
	 * linkName is the only required attribute. Together with the master view, it also selects the
	 * link's columns.
	 */
	@XmlAttribute(required = true)
	private String linkName;

	@XmlAttribute
	private String detailView;

	@XmlElement
	private String buttonLabel;

	/**
	 * Null when the row has no pane position. Such rows are placed according to the database's
	 * null ordering in the ORDER BY.
	 */
	@XmlElement
	private Integer panePos;

	@XmlElement
	private Boolean hasButton;

	@XmlElement
	private Boolean contextMenu;

	@XmlElement
	private Boolean defaultLink;

	@XmlElement
	private Boolean selectLink;

	@XmlElement
	private Boolean exportLink;

	/**
	 * status and linkType are carried as plain numbers; this class gives their values no meaning.
	 */
	@XmlElement
	private Integer status;

	@XmlElement
	private Integer linkType;

	@XmlElement
	private String linkParams;

	@XmlElement
	private String linkController;

	@XmlElement
	private String whereTemplate;

	@XmlElement
	private String detailTitle;

	/**
	 * The three modifiers and the tooltip are the only fields here flagged cdata = true.
	 */
	@XmlElement(cdata = true)
	private String columnModifier;

	@XmlElement(cdata = true)
	private String detailModifier;

	@XmlElement(cdata = true)
	private String frameModifier;

	@XmlElement
	private String sortList;

	/**
	 * Boxed flags stay null when the column is null, rather than becoming false.
	 */
	@XmlElement
	private Boolean cascadeCopy;

	@XmlElement
	private Boolean cascadeDelete;

	@XmlElement(cdata = true)
	private String tooltip;

	/**
	 * Default constructor
	 */
	XcnfViewLinkPojo() {
		super();
	}

	/* (non-Javadoc)
	 * @see xcnf.tools.view.changelog.serializer.XcnfPojo#getElementName()
	 */
	@Override
	public String getElementName() {
		return "link";
	}

	/**
	 * @return the linkName
	 */
	public String getLinkName() {
		return linkName;
	}

	/**
	 * @param linkName
	 *            the linkName to set
	 */
	public void setLinkName(String linkName) {
		this.linkName = linkName;
	}

	/**
	 * @return the detailView
	 */
	public String getDetailView() {
		return detailView;
	}

	/**
	 * @param detailView
	 *            the detailView to set
	 */
	public void setDetailView(String detailView) {
		this.detailView = detailView;
	}

	/**
	 * @return the buttonLabel
	 */
	public String getButtonLabel() {
		return buttonLabel;
	}

	/**
	 * @param buttonLabel
	 *            the buttonLabel to set
	 */
	public void setButtonLabel(String buttonLabel) {
		this.buttonLabel = buttonLabel;
	}

	/**
	 * @return the panePos
	 */
	public Integer getPanePos() {
		return panePos;
	}

	/**
	 * @param panePos
	 *            the panePos to set
	 */
	public void setPanePos(Integer panePos) {
		this.panePos = panePos;
	}

	/**
	 * @return the hasButton
	 */
	public Boolean getHasButton() {
		return hasButton;
	}

	/**
	 * @param hasButton
	 *            the hasButton to set
	 */
	public void setHasButton(Boolean hasButton) {
		this.hasButton = hasButton;
	}

	/**
	 * @return the contextMenu
	 */
	public Boolean getContextMenu() {
		return contextMenu;
	}

	/**
	 * @param contextMenu
	 *            the contextMenu to set
	 */
	public void setContextMenu(Boolean contextMenu) {
		this.contextMenu = contextMenu;
	}

	/**
	 * @return the defaultLink
	 */
	public Boolean getDefaultLink() {
		return defaultLink;
	}

	/**
	 * @param defaultLink
	 *            the defaultLink to set
	 */
	public void setDefaultLink(Boolean defaultLink) {
		this.defaultLink = defaultLink;
	}

	/**
	 * @return the selectLink
	 */
	public Boolean getSelectLink() {
		return selectLink;
	}

	/**
	 * @param selectLink
	 *            the selectLink to set
	 */
	public void setSelectLink(Boolean selectLink) {
		this.selectLink = selectLink;
	}

	/**
	 * @return the exportLink
	 */
	public Boolean getExportLink() {
		return exportLink;
	}

	/**
	 * @param exportLink
	 *            the exportLink to set
	 */
	public void setExportLink(Boolean exportLink) {
		this.exportLink = exportLink;
	}

	/**
	 * @return the status
	 */
	public Integer getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * @return the linkType
	 */
	public Integer getLinkType() {
		return linkType;
	}

	/**
	 * @param linkType
	 *            the linkType to set
	 */
	public void setLinkType(Integer linkType) {
		this.linkType = linkType;
	}

	/**
	 * @return the linkParams
	 */
	public String getLinkParams() {
		return linkParams;
	}

	/**
	 * @param linkParams
	 *            the linkParams to set
	 */
	public void setLinkParams(String linkParams) {
		this.linkParams = linkParams;
	}

	/**
	 * @return the linkController
	 */
	public String getLinkController() {
		return linkController;
	}

	/**
	 * @param linkController
	 *            the linkController to set
	 */
	public void setLinkController(String linkController) {
		this.linkController = linkController;
	}

	/**
	 * @return the whereTemplate
	 */
	public String getWhereTemplate() {
		return whereTemplate;
	}

	/**
	 * @param whereTemplate
	 *            the whereTemplate to set
	 */
	public void setWhereTemplate(String whereTemplate) {
		this.whereTemplate = whereTemplate;
	}

	/**
	 * @return the detailTitle
	 */
	public String getDetailTitle() {
		return detailTitle;
	}

	/**
	 * @param detailTitle
	 *            the detailTitle to set
	 */
	public void setDetailTitle(String detailTitle) {
		this.detailTitle = detailTitle;
	}

	/**
	 * @return the columnModifier
	 */
	public String getColumnModifier() {
		return columnModifier;
	}

	/**
	 * @param columnModifier
	 *            the columnModifier to set
	 */
	public void setColumnModifier(String columnModifier) {
		this.columnModifier = columnModifier;
	}

	/**
	 * @return the detailModifier
	 */
	public String getDetailModifier() {
		return detailModifier;
	}

	/**
	 * @param detailModifier
	 *            the detailModifier to set
	 */
	public void setDetailModifier(String detailModifier) {
		this.detailModifier = detailModifier;
	}

	/**
	 * @return the frameModifier
	 */
	public String getFrameModifier() {
		return frameModifier;
	}

	/**
	 * @param frameModifier
	 *            the frameModifier to set
	 */
	public void setFrameModifier(String frameModifier) {
		this.frameModifier = frameModifier;
	}

	/**
	 * @return the sortList
	 */
	public String getSortList() {
		return sortList;
	}

	/**
	 * @param sortList
	 *            the sortList to set
	 */
	public void setSortList(String sortList) {
		this.sortList = sortList;
	}

	/**
	 * @return the cascadeCopy
	 */
	public Boolean getCascadeCopy() {
		return cascadeCopy;
	}

	/**
	 * @param cascadeCopy
	 *            the cascadeCopy to set
	 */
	public void setCascadeCopy(Boolean cascadeCopy) {
		this.cascadeCopy = cascadeCopy;
	}

	/**
	 * @return the cascadeDelete
	 */
	public Boolean getCascadeDelete() {
		return cascadeDelete;
	}

	/**
	 * @param cascadeDelete
	 *            the cascadeDelete to set
	 */
	public void setCascadeDelete(Boolean cascadeDelete) {
		this.cascadeDelete = cascadeDelete;
	}

	/**
	 * @return the tooltip
	 */
	public String getTooltip() {
		return tooltip;
	}

	/**
	 * @param tooltip
	 *            the tooltip to set
	 */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Shows only the name and detail view; the optional elements are left out.
		return MoreObjects.toStringHelper(this).add("linkName", getLinkName()).add("detailView", getDetailView()).toString();
	}
}
