/*
 * Holds one row of the xcnf_view table as a mutable bean with a getter and setter per column.
 * QUERY_XCNF_VIEW_BY_NAME selects that row for the view name bound to its single parameter. It
 * returns snake_case columns plus a few aliases whose names line up with the fields, and Oracle
 * DECODE turns the flag value 'x' into 1 for the Boolean fields. Most fields carry @XmlElement,
 * and getElementName reports "configuration". targetViewName, parentView and childView get no
 * column from the query, and getTargetViewName falls back to viewName while no target is set.
 */
package xcnf.tools.view.changelog.serializer;

import com.google.common.base.MoreObjects;

/**
 * Package-private and final, so it is referenced only from this package, and each instance
 * describes one view. Every column value sits in a boxed type, so a NULL column can be kept as
 * null instead of a default like 0 or false.
 */
final class XcnfViewConfigurationPojo implements XcnfPojo {
  
  /**
   * Reads one view row by name, and the one ? parameter takes the view name. The fragments are
   * joined with no added whitespace, so each alias directly follows its expression, as in
   * DECODE(...)contains_where. Any new fragment needs its own comma or leading space, like "
   * FROM". The five TO_CLOB pieces are concatenated in the order vq2, vq3, vq4, vq5, vq1 into the
   * single query column. Each DECODE returns 1 when a flag column holds 'x' and the stored value
   * otherwise, so 'x' gives 1 and NULL stays NULL.
   */
  static final String QUERY_XCNF_VIEW_BY_NAME = "SELECT view_name,"
    + "relevant_nr relevant,"
    + "view_comment,"
    + "view_title,"
    + "short_title,"
    + "TO_CLOB(vq2)"
    + "|| TO_CLOB(vq3)"
    + "|| TO_CLOB(vq4)"
    + "|| TO_CLOB(vq5)"
    + "|| TO_CLOB(vq1)"
    + "query,"
    + "DECODE(contains_where,'x',1,contains_where)contains_where,"
    + "view_order,"
    + "insert_statements,"
    + "update_statements,"
    + "delete_statements,"
    + "view_keys,"
    + "select_interval,"
    + "select_max,"
    + "panel_type,"
    + "panel_params,"
    + "model_type,"
    + "model_params,"
    + "sel_panel_type,"
    + "sel_panel_params,"
    + "cmd_panel_type,"
    + "cmd_panel_params,"
    + "validator,"
    + "updater,"
    + "creator,"
    + "DECODE(view_table,'x',1,view_table)view_table,"
    + "DECODE(select_first,'x',1,select_first)select_first,"
    + "sort_column,"
    + "dup_columns,"
    + "copy_desc,"
    + "paste_desc,"
    + "DECODE(new_cascade,'x',1,new_cascade)new_cascade,"
    + "DECODE(wrap_export,'x',1,wrap_export)wrap_export,"
    + "m_expert_level expertlevel,"
    + "key_type,"
    + "ac_sql,"
    + "DECODE(delete_allowed,'x',1,delete_allowed)delete_allowed,"
    + "ac_table_index,"
    + "agent_column,"
    + "DECODE(config_table,'x',1,config_table)config_table,"
    + "DECODE(config_filter,'x',1,config_filter)config_filter,"
    + "DECODE(config_mask,'x',1,config_mask)config_mask,"
    + "DECODE(config_select,'x',1,config_select)config_select,"
    + "DECODE(select_button,'x',1,select_button)select_button,"
    + "DECODE(export_button,'x',1,export_button)export_button,"
    + "DECODE(save_layout,'x',1,save_layout)save_layout,"
    + "DECODE(sort_button,'x',1,sort_button)sort_button,"
    + "DECODE(up_down,'x',1,up_down)up_down,"
    + "DECODE(expand_reduce,'x',1,expand_reduce)expand_reduce,"
    + "DECODE(insert_button,'x',1,insert_button)insert_button,"
    + "DECODE(insert_copy,'x',1,insert_copy)insert_copy,"
    + "DECODE(delete_button,'x',1,delete_button)delete_button,"
    + "DECODE(refresh_button,'x',1,refresh_button)refresh_button,"
    + "DECODE(copy_button,'x',1,copy_button)copy_button,"
    + "DECODE(paste_button,'x',1,paste_button)paste_button,"
    + "DECODE(save_button,'x',1,save_button)save_button,"
    + "DECODE(save_action,'x',1,save_action)save_action,"
    + "DECODE(column_optimized,'x',1,column_optimized)column_optimized,"
    + "DECODE(cross_table,'x',1,cross_table)cross_table,"
    + "detail_type,"
    + "DECODE(tabbed_pane,'x',1,tabbed_pane)tabbed_pane,"
    + "DECODE(std_buttons,'x',1,std_buttons)std_buttons,"
    + "import_action,"
    + "hist_spec,"
    + "custom_props,"
    + "properties viewProperties,"
    + "uri,"
    + "configuration viewConfiguration"
    + " FROM xcnf_view WHERE view_name=?";
  
  /** The name of the referenced view. */
  private String viewName;
  
  /** The name that should be given to the view in the target database. */
  private String targetViewName;
  
  private Integer relevant;

  @XmlElement(cdata = true)
  private String viewComment;
  @XmlElement
  private String viewTitle;
  @XmlElement
  private String shortTitle;
  /**
   * Whole query text as one string. The SQL joins columns vq2, vq3, vq4 and vq5 and then vq1 as
   * CLOBs, so text spread over those five columns arrives in that order. Under Oracle string
   * concatenation a NULL piece adds nothing, so a view using only vq2 still yields its text.
   */
  @XmlElement(cdata = true)
  private String query;
  /**
   * Comes from DECODE(contains_where,'x',1,contains_where), so a stored 'x' reaches this Boolean
   * as the number 1. The same pattern feeds every Boolean field of this class.
   */
  @XmlElement
  private Boolean containsWhere;
  @XmlElement
  private String viewOrder;
  /**
   * insertStatements, updateStatements and deleteStatements map one-to-one to the columns
   * insert_statements, update_statements and delete_statements, with no transformation in the
   * query.
   */
  @XmlElement
  private String insertStatements;
  @XmlElement
  private String updateStatements;
  @XmlElement
  private String deleteStatements;
  @XmlElement
  private String viewKeys;
  /**
   * selectInterval and selectMax come straight from select_interval and select_max with no DECODE,
   * unlike the flag columns.
   */
  @XmlElement
  private Integer selectInterval;
  @XmlElement
  private Integer selectMax;
  /**
   * The four type and params pairs for panel, model, selection panel and command panel each map to
   * the matching *_type and *_params columns. The query keeps them as separate strings, and
   * nothing here parses the params.
   */
  @XmlElement
  private String panelType;
  @XmlElement
  private String panelParams;
  @XmlElement
  private String modelType;
  @XmlElement
  private String modelParams;
  @XmlElement
  private String selPanelType;
  @XmlElement
  private String selPanelParams;
  @XmlElement
  private String cmdPanelType;
  @XmlElement
  private String cmdPanelParams;
  /**
   * validator, updater and creator are taken unchanged from the same-named columns.
   */
  @XmlElement
  private String validator;
  @XmlElement
  private String updater;
  @XmlElement
  private String creator;
  @XmlElement
  private Boolean viewTable;
  @XmlElement
  private Boolean selectFirst;
  @XmlElement
  private String sortColumn;
  @XmlElement
  private String dupColumns;
  @XmlElement
  private String copyDesc;
  @XmlElement
  private String pasteDesc;
  @XmlElement
  private Boolean newCascade;
  @XmlElement
  private Boolean wrapExport;
  
  /**
   * parentView and childView have no column in QUERY_XCNF_VIEW_BY_NAME, so after loading from that
   * query they stay null until their setters are called.
   */
  @XmlElement
  private String parentView;
  @XmlElement
  private String childView;
  
  /**
   * Filled from column m_expert_level, which the query returns under the alias expertlevel.
   */
  @XmlElement
  private Integer expertLevel;
  @XmlElement
  private Integer keyType;
  /**
   * acSql is text and acTableIndex a number, both taken unchanged from ac_sql and ac_table_index.
   */
  @XmlElement
  private String acSql;
  @XmlElement
  private Boolean deleteAllowed;
  @XmlElement
  private Integer acTableIndex;
  @XmlElement
  private String agentColumn;
  /**
   * The four config flags, configTable through configSelect, each come from their own DECODE
   * column. Any of them may therefore hold 1 from 'x', another stored value, or nothing when the
   * column is NULL.
   */
  @XmlElement
  private Boolean configTable;
  @XmlElement
  private Boolean configFilter;
  @XmlElement
  private Boolean configMask;
  @XmlElement
  private Boolean configSelect;
  /**
   * The button and toolbar flags from selectButton to stdButtons follow the same DECODE mapping.
   * DECODE passes a NULL column through unchanged, so it never becomes 1.
   */
  @XmlElement
  private Boolean selectButton;
  @XmlElement
  private Boolean exportButton;
  @XmlElement
  private Boolean saveLayout;
  @XmlElement
  private Boolean sortButton;
  @XmlElement
  private Boolean upDown;
  @XmlElement
  private Boolean expandReduce;
  @XmlElement
  private Boolean insertButton;
  @XmlElement
  private Boolean insertCopy;
  @XmlElement
  private Boolean deleteButton;
  @XmlElement
  private Boolean refreshButton;
  @XmlElement
  private Boolean copyButton;
  @XmlElement
  private Boolean pasteButton;
  @XmlElement
  private Boolean saveButton;
  @XmlElement
  private Boolean saveAction;
  @XmlElement
  private Boolean columnOptimized;
  @XmlElement
  private Boolean crossTable;
  /**
   * detailType is read as a plain number, not through DECODE, although it sits among the Boolean
   * flags.
   */
  @XmlElement
  private Integer detailType;
  @XmlElement
  private Boolean tabbedPane;
  @XmlElement
  private Boolean stdButtons;
  @XmlElement
  private String importAction;
  @XmlElement
  private String histSpec;
  @XmlElement
  private String customProps;
  /**
   * Filled from column properties, renamed viewProperties in the query. It is numeric, unlike
   * customProps just above.
   */
  @XmlElement
  private Integer viewProperties;
  @XmlElement
  private String uri;
  /**
   * Filled from column configuration, which the query renames viewConfiguration.
   */
  @XmlElement
  private String viewConfiguration;

  /**
   * Returns a fixed element name that does not depend on any field. The criteria and form beans
   * return "criteria" and "form" in the same way.
   */
  @Override
  public String getElementName() {
    return "configuration";
  }
  
  /**
   * Holds the view_name column, which for a row read by the query equals the name bound to its ?
   * parameter. It also serves as the fallback for getTargetViewName.
   */
  public final String getViewName() {
    return viewName;
  }
  
  public void setViewName(final String viewName) {
    this.viewName = viewName;
  }

  /**
   * Returns targetViewName when set and viewName otherwise. With viewName "A" and no target it
   * yields "A", and after setTargetViewName("B") it yields "B". Only null triggers the fallback,
   * so an empty target string is returned as is.
   */
  public String getTargetViewName() {
    return targetViewName == null ? getViewName() : targetViewName;
  }

  /**
   * Passing null clears the target, so getTargetViewName again returns viewName.
   */
  public void setTargetViewName(String targetViewName) {
    this.targetViewName = targetViewName;
  }

  public Integer getRelevant() {
    return relevant;
  }

  public void setRelevant(Integer relevant) {
    this.relevant = relevant;
  }

  public String getViewComment() {
    return viewComment;
  }

  public void setViewComment(String viewComment) {
    this.viewComment = viewComment;
  }

  public String getViewTitle() {
    return viewTitle;
  }

  public void setViewTitle(String viewTitle) {
    this.viewTitle = viewTitle;
  }

  public String getShortTitle() {
    return shortTitle;
  }

  public void setShortTitle(String shortTitle) {
    this.shortTitle = shortTitle;
  }

  public String getQuery() {
    return query;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  public Boolean getContainsWhere() {
    return containsWhere;
  }

  public void setContainsWhere(Boolean containsWhere) {
    this.containsWhere = containsWhere;
  }

  public String getViewOrder() {
    return viewOrder;
  }

  public void setViewOrder(String viewOrder) {
    this.viewOrder = viewOrder;
  }

  public String getInsertStatements() {
    return insertStatements;
  }

  public void setInsertStatements(String insertStatements) {
    this.insertStatements = insertStatements;
  }

  public String getUpdateStatements() {
    return updateStatements;
  }

  public void setUpdateStatements(String updateStatements) {
    this.updateStatements = updateStatements;
  }

  public String getDeleteStatements() {
    return deleteStatements;
  }

  public void setDeleteStatements(String deleteStatements) {
    this.deleteStatements = deleteStatements;
  }

  public String getViewKeys() {
    return viewKeys;
  }

  public void setViewKeys(String viewKeys) {
    this.viewKeys = viewKeys;
  }

  public Integer getSelectInterval() {
    return selectInterval;
  }

  public void setSelectInterval(Integer selectInterval) {
    this.selectInterval = selectInterval;
  }

  public Integer getSelectMax() {
    return selectMax;
  }

  public void setSelectMax(Integer selectMax) {
    this.selectMax = selectMax;
  }

  public String getPanelType() {
    return panelType;
  }

  public void setPanelType(String panelType) {
    this.panelType = panelType;
  }

  public String getPanelParams() {
    return panelParams;
  }

  public void setPanelParams(String panelParams) {
    this.panelParams = panelParams;
  }

  public String getModelType() {
    return modelType;
  }

  public void setModelType(String modelType) {
    this.modelType = modelType;
  }

  public String getModelParams() {
    return modelParams;
  }

  public void setModelParams(String modelParams) {
    this.modelParams = modelParams;
  }

  public String getSelPanelType() {
    return selPanelType;
  }

  public void setSelPanelType(String selPanelType) {
    this.selPanelType = selPanelType;
  }

  public String getSelPanelParams() {
    return selPanelParams;
  }

  public void setSelPanelParams(String selPanelParams) {
    this.selPanelParams = selPanelParams;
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

  public String getValidator() {
    return validator;
  }

  public void setValidator(String validator) {
    this.validator = validator;
  }

  public String getUpdater() {
    return updater;
  }

  public void setUpdater(String updater) {
    this.updater = updater;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public Boolean getViewTable() {
    return viewTable;
  }

  public void setViewTable(Boolean viewTable) {
    this.viewTable = viewTable;
  }

  public Boolean getSelectFirst() {
    return selectFirst;
  }

  public void setSelectFirst(Boolean selectFirst) {
    this.selectFirst = selectFirst;
  }

  public String getSortColumn() {
    return sortColumn;
  }

  public void setSortColumn(String sortColumn) {
    this.sortColumn = sortColumn;
  }

  public String getDupColumns() {
    return dupColumns;
  }

  public void setDupColumns(String dupColumns) {
    this.dupColumns = dupColumns;
  }

  public String getCopyDesc() {
    return copyDesc;
  }

  public void setCopyDesc(String copyDesc) {
    this.copyDesc = copyDesc;
  }

  public String getPasteDesc() {
    return pasteDesc;
  }

  public void setPasteDesc(String pasteDesc) {
    this.pasteDesc = pasteDesc;
  }

  public Boolean getNewCascade() {
    return newCascade;
  }

  public void setNewCascade(Boolean newCascade) {
    this.newCascade = newCascade;
  }

  public Boolean getWrapExport() {
    return wrapExport;
  }

  public void setWrapExport(Boolean wrapExport) {
    this.wrapExport = wrapExport;
  }
  
  public String getParentView() {
    return parentView;
  }

  public void setParentView(String parentView) {
    this.parentView = parentView;
  }

  public String getChildView() {
    return childView;
  }

  public void setChildView(String childView) {
    this.childView = childView;
  }

  public Integer getExpertLevel() {
    return expertLevel;
  }

  public void setExpertLevel(Integer expertLevel) {
    this.expertLevel = expertLevel;
  }

  public Integer getKeyType() {
    return keyType;
  }

  public void setKeyType(Integer keyType) {
    this.keyType = keyType;
  }

  public String getAcSql() {
    return acSql;
  }

  public void setAcSql(String acSql) {
    this.acSql = acSql;
  }

  public Boolean getDeleteAllowed() {
    return deleteAllowed;
  }

  public void setDeleteAllowed(Boolean deleteAllowed) {
    this.deleteAllowed = deleteAllowed;
  }

  public Integer getAcTableIndex() {
    return acTableIndex;
  }

  public void setAcTableIndex(Integer acTableIndex) {
    this.acTableIndex = acTableIndex;
  }

  public String getAgentColumn() {
    return agentColumn;
  }

  public void setAgentColumn(String agentColumn) {
    this.agentColumn = agentColumn;
  }

  public Boolean getConfigTable() {
    return configTable;
  }

  public void setConfigTable(Boolean configTable) {
    this.configTable = configTable;
  }

  public Boolean getConfigFilter() {
    return configFilter;
  }

  public void setConfigFilter(Boolean configFilter) {
    this.configFilter = configFilter;
  }

  public Boolean getConfigMask() {
    return configMask;
  }

  public void setConfigMask(Boolean configMask) {
    this.configMask = configMask;
  }

  public Boolean getConfigSelect() {
    return configSelect;
  }

  public void setConfigSelect(Boolean configSelect) {
    this.configSelect = configSelect;
  }

  public Boolean getSelectButton() {
    return selectButton;
  }

  public void setSelectButton(Boolean selectButton) {
    this.selectButton = selectButton;
  }

  public Boolean getExportButton() {
    return exportButton;
  }

  public void setExportButton(Boolean exportButton) {
    this.exportButton = exportButton;
  }

  public Boolean getSaveLayout() {
    return saveLayout;
  }

  public void setSaveLayout(Boolean saveLayout) {
    this.saveLayout = saveLayout;
  }

  public Boolean getSortButton() {
    return sortButton;
  }

  public void setSortButton(Boolean sortButton) {
    this.sortButton = sortButton;
  }

  public Boolean getUpDown() {
    return upDown;
  }

  public void setUpDown(Boolean upDown) {
    this.upDown = upDown;
  }

  public Boolean getExpandReduce() {
    return expandReduce;
  }

  public void setExpandReduce(Boolean expandReduce) {
    this.expandReduce = expandReduce;
  }

  public Boolean getInsertButton() {
    return insertButton;
  }

  public void setInsertButton(Boolean insertButton) {
    this.insertButton = insertButton;
  }

  public Boolean getInsertCopy() {
    return insertCopy;
  }

  public void setInsertCopy(Boolean insertCopy) {
    this.insertCopy = insertCopy;
  }

  public Boolean getDeleteButton() {
    return deleteButton;
  }

  public void setDeleteButton(Boolean deleteButton) {
    this.deleteButton = deleteButton;
  }

  public Boolean getRefreshButton() {
    return refreshButton;
  }

  public void setRefreshButton(Boolean refreshButton) {
    this.refreshButton = refreshButton;
  }

  public Boolean getCopyButton() {
    return copyButton;
  }

  public void setCopyButton(Boolean copyButton) {
    this.copyButton = copyButton;
  }

  public Boolean getPasteButton() {
    return pasteButton;
  }

  public void setPasteButton(Boolean pasteButton) {
    this.pasteButton = pasteButton;
  }

  public Boolean getSaveButton() {
    return saveButton;
  }

  public void setSaveButton(Boolean saveButton) {
    this.saveButton = saveButton;
  }

  public Boolean getSaveAction() {
    return saveAction;
  }

  public void setSaveAction(Boolean saveAction) {
    this.saveAction = saveAction;
  }

  public Boolean getColumnOptimized() {
    return columnOptimized;
  }

  public void setColumnOptimized(Boolean columnOptimized) {
    this.columnOptimized = columnOptimized;
  }

  public Boolean getCrossTable() {
    return crossTable;
  }

  public void setCrossTable(Boolean crossTable) {
    this.crossTable = crossTable;
  }

  public Integer getDetailType() {
    return detailType;
  }

  public void setDetailType(Integer detailType) {
    this.detailType = detailType;
  }

  public Boolean getTabbedPane() {
    return tabbedPane;
  }

  public void setTabbedPane(Boolean tabbedPane) {
    this.tabbedPane = tabbedPane;
  }

  public Boolean getStdButtons() {
    return stdButtons;
  }

  public void setStdButtons(Boolean stdButtons) {
    this.stdButtons = stdButtons;
  }

  public String getImportAction() {
    return importAction;
  }

  public void setImportAction(String importAction) {
    this.importAction = importAction;
  }

  public String getHistSpec() {
    return histSpec;
  }

  public void setHistSpec(String histSpec) {
    this.histSpec = histSpec;
  }

  public String getCustomProps() {
    return customProps;
  }

  public void setCustomProps(String customProps) {
    this.customProps = customProps;
  }

  public Integer getViewProperties() {
    return viewProperties;
  }

  public void setViewProperties(Integer viewProperties) {
    this.viewProperties = viewProperties;
  }

  public String getUri() {
    return uri;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }

  public String getViewConfiguration() {
    return viewConfiguration;
  }

  public void setViewConfiguration(String viewConfiguration) {
    this.viewConfiguration = viewConfiguration;
  }

  /**
   * Prints only viewName and relevant and leaves out the other fields, so two instances with equal
   * output may still differ.
   */
  @Override
  public String toString() {
    return MoreObjects
      .toStringHelper(this)
        .add("viewName", viewName)
        .add("relevant", relevant)
        .toString();
  }
}
