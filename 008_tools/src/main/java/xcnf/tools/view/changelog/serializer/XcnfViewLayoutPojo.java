package xcnf.tools.view.changelog.serializer;

/**
 * One row of xcnf_view_layout, written as a "layout" element.
 */
final class XcnfViewLayoutPojo implements XcnfPojo {

	/**
	 * The second and third parameters are optional filters. When the argument is null, nvl(?,col)
	 * compares the column with itself, so a null context or profile number matches every row whose
	 * column is not null. For example, passing null for both returns all layouts of the view,
	 * ordered by context and then profile number. horizontal_split and scrollable map 'x' to 1 and
	 * leave other values unchanged.
	 */
	final static String QUERY_XCNF_VIEW_LAYOUT_BY_NAME =
			"select profile_nr," //
					+ "context," //
					+ "usr_order," //
					+ "DECODE(horizontal_split,'x',1,horizontal_split)horizontal_split," //
					+ "x_width," //
					+ "y_top," //
					+ "y_bottom," //
					+ "x_pos," //
					+ "y_pos," //
					+ "column_layout," //
					+ "export_layout," //
					+ "sort_layout," //
					+ "filter_layout," //
					+ "DECODE(scrollable,'x',1,scrollable)scrollable," //
					+ "buttons," //
					+ "expert_level" //
					+ " from xcnf_view_layout where view_name=? and context=nvl(?,context)"
					+ " and profile_nr=nvl(?,profile_nr)order by context,profile_nr";

	@XmlAttribute(required = true)
	private String context;

	/**
	 * Both context and profileNr are required attributes, and the query sorts by this pair.
	 */
	@XmlAttribute(required = true)
	private Integer profileNr;

	@XmlElement
	private String usrOrder;

	@XmlElement
	private Boolean horizontalSplit;

	/**
	 * Boxed integers keep a null geometry value apart from zero.
	 */
	@XmlElement
	private Integer xWidth;

	@XmlElement
	private Integer yTop;

	@XmlElement
	private Integer yBottom;

	@XmlElement
	private Integer xPos;

	@XmlElement
	private Integer yPos;

	/**
	 * The four layout bodies are the only fields in this class flagged cdata = true.
	 */
	@XmlElement(cdata = true)
	private String columnLayout;

	@XmlElement(cdata = true)
	private String exportLayout;

	@XmlElement(cdata = true)
	private String sortLayout;

	@XmlElement(cdata = true)
	private String filterLayout;

	@XmlElement
	private Boolean scrollable;

	@XmlElement
	private Integer buttons;

	@XmlElement
	private Integer expertLevel;

	/**
	 * Default constructor
	 */
	XcnfViewLayoutPojo() {
		super();
	}

	/* (non-Javadoc)
	 * @see xcnf.tools.view.changelog.serializer.XcnfPojo#getElementName()
	 */
	@Override
	public String getElementName() {
		return "layout";
	}

	/**
	 * @return the context
	 */
	public String getContext() {
		return context;
	}

	/**
	 * @param context
	 *            the context to set
	 */
	public void setContext(String context) {
		this.context = context;
	}

	/**
	 * @return the profileNr
	 */
	public Integer getProfileNr() {
		return profileNr;
	}

	/**
	 * @param profileNr
	 *            the profileNr to set
	 */
	public void setProfileNr(Integer profileNr) {
		this.profileNr = profileNr;
	}

	/**
	 * @return the usrOrder
	 */
	public String getUsrOrder() {
		return usrOrder;
	}

	/**
	 * @param usrOrder
	 *            the usrOrder to set
	 */
	public void setUsrOrder(String usrOrder) {
		this.usrOrder = usrOrder;
	}

	/**
	 * @return the horizontalSplit
	 */
	public Boolean getHorizontalSplit() {
		return horizontalSplit;
	}

	/**
	 * @param horizontalSplit
	 *            the horizontalSplit to set
	 */
	public void setHorizontalSplit(Boolean horizontalSplit) {
		this.horizontalSplit = horizontalSplit;
	}

	/**
	 * @return the xWidth
	 */
	public Integer getxWidth() {
		return xWidth;
	}

	/**
	 * @param xWidth
	 *            the xWidth to set
	 */
	public void setxWidth(Integer xWidth) {
		this.xWidth = xWidth;
	}

	/**
	 * @return the yTop
	 */
	public Integer getyTop() {
		return yTop;
	}

	/**
	 * @param yTop
	 *            the yTop to set
	 */
	public void setyTop(Integer yTop) {
		this.yTop = yTop;
	}

	/**
	 * @return the yBottom
	 */
	public Integer getyBottom() {
		return yBottom;
	}

	/**
	 * @param yBottom
	 *            the yBottom to set
	 */
	public void setyBottom(Integer yBottom) {
		this.yBottom = yBottom;
	}

	/**
	 * @return the xPos
	 */
	public Integer getxPos() {
		return xPos;
	}

	/**
	 * @param xPos
	 *            the xPos to set
	 */
	public void setxPos(Integer xPos) {
		this.xPos = xPos;
	}

	/**
	 * @return the yPos
	 */
	public Integer getyPos() {
		return yPos;
	}

	/**
	 * @param yPos
	 *            the yPos to set
	 */
	public void setyPos(Integer yPos) {
		this.yPos = yPos;
	}

	/**
	 * @return the columnLayout
	 */
	public String getColumnLayout() {
		return columnLayout;
	}

	/**
	 * @param columnLayout
	 *            the columnLayout to set
	 */
	public void setColumnLayout(String columnLayout) {
		this.columnLayout = columnLayout;
	}

	/**
	 * @return the exportLayout
	 */
	public String getExportLayout() {
		return exportLayout;
	}

	/**
	 * @param exportLayout
	 *            the exportLayout to set
	 */
	public void setExportLayout(String exportLayout) {
		this.exportLayout = exportLayout;
	}

	/**
	 * @return the sortLayout
	 */
	public String getSortLayout() {
		return sortLayout;
	}

	/**
	 * @param sortLayout
	 *            the sortLayout to set
	 */
	public void setSortLayout(String sortLayout) {
		this.sortLayout = sortLayout;
	}

	/**
	 * @return the filterLayout
	 */
	public String getFilterLayout() {
		return filterLayout;
	}

	/**
	 * @param filterLayout
	 *            the filterLayout to set
	 */
	public void setFilterLayout(String filterLayout) {
		this.filterLayout = filterLayout;
	}

	/**
	 * @return the scrollable
	 */
	public Boolean getScrollable() {
		return scrollable;
	}

	/**
	 * @param scrollable
	 *            the scrollable to set
	 */
	public void setScrollable(Boolean scrollable) {
		this.scrollable = scrollable;
	}

	/**
	 * @return the buttons
	 */
	public Integer getButtons() {
		return buttons;
	}

	/**
	 * @param buttons
	 *            the buttons to set
	 */
	public void setButtons(Integer buttons) {
		this.buttons = buttons;
	}

	/**
	 * @return the expertLevel
	 */
	public Integer getExpertLevel() {
		return expertLevel;
	}

	/**
	 * @param expertLevel
	 *            the expertLevel to set
	 */
	public void setExpertLevel(Integer expertLevel) {
		this.expertLevel = expertLevel;
	}
}
