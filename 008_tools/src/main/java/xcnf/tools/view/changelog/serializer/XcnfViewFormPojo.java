/*
 * Holds one row of the xcnf_tab table as a getter and setter bean. The query renames mask_pane to
 * form_name and tool_tip to tooltip so they match fields. QUERY_XCNF_VIEW_FORM_BY_NAME returns all
 * such rows for the view name bound to its one parameter. getElementName reports "form", with
 * formName as the required attribute.
 */
package xcnf.tools.view.changelog.serializer;

import com.google.common.base.MoreObjects;

final class XcnfViewFormPojo implements XcnfPojo {

  /**
   * pane_params is replaced by pane_spec whenever it holds exactly '@@@' and is otherwise kept,
   * and on_top turns 'x' into 1. Rows sort by filter_value descending, then by pane_position
   * ascending, so (filter 2, position 1), (0, 0) and (2, 0) come back as (2, 0), (2, 1), (0, 0).
   */
  static final String QUERY_XCNF_VIEW_FORM_BY_NAME = "select"
    + " mask_pane form_name,"
    + "pane_position,"
    + "pane_columns,"
    + "filter_value,"
    + "pane_type,"
    + "DECODE(pane_params,'@@@',pane_spec,pane_params)pane_params,"
    + "DECODE(on_top,'x',1,on_top)on_top,"
    + "cmd_panel_type,"
    + "cmd_panel_params,"
    + "tool_tip tooltip,"
    + "status"
    + " from xcnf_tab"
    + " where view_name=?"
    + " order by filter_value desc,pane_position";
  
  @XmlAttribute(required = true)
  private String formName;

  @XmlElement
  private Integer panePosition;
  @XmlElement
  private Integer paneColumns;
  @XmlElement
  private Integer filterValue;
  @XmlElement
  private String paneType;
  /**
   * Flagged cdata = true; its value may come from pane_spec, per the DECODE in the query.
   */
  @XmlElement(cdata = true)
  private String paneParams;
  @XmlElement
  private Boolean onTop;
  @XmlElement
  private String cmdPanelType;
  @XmlElement
  private String cmdPanelParams;
  @XmlElement
  private String tooltip;
  @XmlElement
  private Integer status;
  
  @Override
  public String getElementName() {
    return "form";
  }

  public String getFormName() {
    return formName;
  }

  public void setFormName(String formName) {
    this.formName = formName;
  }

  public Integer getPanePosition() {
    return panePosition;
  }

  public void setPanePosition(Integer panePosition) {
    this.panePosition = panePosition;
  }

  public Integer getPaneColumns() {
    return paneColumns;
  }

  public void setPaneColumns(Integer paneColumns) {
    this.paneColumns = paneColumns;
  }

  public Integer getFilterValue() {
    return filterValue;
  }

  public void setFilterValue(Integer filterValue) {
    this.filterValue = filterValue;
  }

  public String getPaneType() {
    return paneType;
  }

  public void setPaneType(String paneType) {
    this.paneType = paneType;
  }

  public String getPaneParams() {
    return paneParams;
  }

  public void setPaneParams(String paneParams) {
    this.paneParams = paneParams;
  }

  public Boolean getOnTop() {
    return onTop;
  }

  public void setOnTop(Boolean onTop) {
    this.onTop = onTop;
  }

  public String getCmdPanelType() {
    return cmdPanelType;
  }

  public void setCmdPanelType(String cmdPanelType) {
    this.cmdPanelType = cmdPanelType;
  }

  public String getCmdPanelParams() {
    return cmdPanelParams;
  }

  public void setCmdPanelParams(String cmdPanelParams) {
    this.cmdPanelParams = cmdPanelParams;
  }

  public String getTooltip() {
    return tooltip;
  }

  public void setTooltip(String tooltip) {
    this.tooltip = tooltip;
  }

  public Integer getStatus() {
    return status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  /**
   * Prints only the form name, leaving out the position and filter value that order the rows.
   */
  @Override
  public String toString() {
    return MoreObjects
      .toStringHelper(this)
        .add("formName", getFormName())
        .toString();
  }
}
