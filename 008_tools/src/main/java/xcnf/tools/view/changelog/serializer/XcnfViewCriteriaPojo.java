/*
 * Holds one xcnf_select row as a getter and setter bean. QUERY_XCNF_VIEW_CRITERIA_BY_NAME returns
 * every row for the view name bound to its one parameter, sorted by criteria_name, so one view can
 * yield several of these beans. getElementName reports "criteria", and criteriaName is the
 * required attribute while the other columns are elements.
 */
package xcnf.tools.view.changelog.serializer;

import com.google.common.base.MoreObjects;

final class XcnfViewCriteriaPojo implements XcnfPojo {
  
  /**
   * Unlike the view query, this one can return many rows, and ordering by criteria_name fixes
   * their sequence by name: rows b, a, c come back as a, b, c. select_enabled is the single DECODE
   * column, turning 'x' into 1 for the Boolean selectEnabled.
   */
  static final String QUERY_XCNF_VIEW_CRITERIA_BY_NAME =  "select"
    + " criteria_name,"
    + "criteria_label,"
    + "sql_template,"
    + "editor_type,"
    + "editor_params,"
    + "pane_type,"
    + "pane_params,"
    + "init_select,"
    + "DECODE(select_enabled,'x',1,select_enabled)select_enabled,"
    + "selector_type,"
    + "selector_params,"
    + "mask_pane,"
    + "mask_position"
    + " from xcnf_select"
    + " where view_name=?"
    + " order by criteria_name";
  
  /**
   * Required attribute, filled from criteria_name, which is also the query's sort key.
   */
  @XmlAttribute(required = true)
  private String criteriaName;
  
  @XmlElement
  private String criteriaLabel;
  @XmlElement
  private String sqlTemplate;
  @XmlElement
  private String editorType;
  @XmlElement
  private String editorParams;
  @XmlElement
  private String paneType;
  @XmlElement
  private String paneParams;
  @XmlElement
  private String initSelect;
  @XmlElement
  private Boolean selectEnabled;
  @XmlElement
  private String selectorType;
  @XmlElement
  private String selectorParams;
  @XmlElement
  private String maskPane;
  /**
   * maskPosition is the one numeric column of this bean, read from mask_position unchanged.
   */
  @XmlElement
  private Integer maskPosition;
  
  @Override
  public String getElementName() {
    return "criteria";
  }

  public String getCriteriaName() {
    return criteriaName;
  }

  public void setCriteriaName(String criteriaName) {
    this.criteriaName = criteriaName;
  }

  public String getCriteriaLabel() {
    return criteriaLabel;
  }

  public void setCriteriaLabel(String criteriaLabel) {
    this.criteriaLabel = criteriaLabel;
  }

  public String getSqlTemplate() {
    return sqlTemplate;
  }

  public void setSqlTemplate(String sqlTemplate) {
    this.sqlTemplate = sqlTemplate;
  }

  public String getEditorType() {
    return editorType;
  }

  public void setEditorType(String editorType) {
    this.editorType = editorType;
  }

  public String getEditorParams() {
    return editorParams;
  }

  public void setEditorParams(String editorParams) {
    this.editorParams = editorParams;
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

  public String getInitSelect() {
    return initSelect;
  }

  public void setInitSelect(String initSelect) {
    this.initSelect = initSelect;
  }

  public Boolean getSelectEnabled() {
    return selectEnabled;
  }

  public void setSelectEnabled(Boolean selectEnabled) {
    this.selectEnabled = selectEnabled;
  }

  public String getSelectorType() {
    return selectorType;
  }

  public void setSelectorType(String selectorType) {
    this.selectorType = selectorType;
  }

  public String getSelectorParams() {
    return selectorParams;
  }

  public void setSelectorParams(String selectorParams) {
    this.selectorParams = selectorParams;
  }

  public String getMaskPane() {
    return maskPane;
  }

  public void setMaskPane(String maskPane) {
    this.maskPane = maskPane;
  }

  public Integer getMaskPosition() {
    return maskPosition;
  }

  public void setMaskPosition(Integer maskPosition) {
    this.maskPosition = maskPosition;
  }

  /**
   * Prints only the criteria name.
   */
  @Override
  public String toString() {
    return MoreObjects
      .toStringHelper(this)
        .add("criteriaName", getCriteriaName())
        .toString();
  }
}
