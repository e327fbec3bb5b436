package de.fendedor.iitb.imt.c4x;

import xcnf.core.Global;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

public final class GisBasedViewModel
  extends SimpleViewModel
{
  private static final long serialVersionUID = 1L;

  private static  final  String  LINK_NAME = "MAPPING";

  private ViewPanel  viewPanel;
  private ViewModel  mappedModel;   // the aligned business view model
  private int[]   colMap;
  private int   currentRowIndex = -1;
  private boolean  refreshingMappedModel;
  private boolean  mappedRowFailed;   // the last refresh, for currentRowIndex, failed

  /**
   * addRows is ignored. Both init and clear only reset state, and the mapping is rebuilt lazily on
   * the next read.
   */
  public void init (int addRows) {
    internalReset();
  }

  public void clear() {
    internalReset();
  }

  /**
   * Takes the value from the mapped view model where possible.
   * 
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  @Override
  public Object getValueAt(int row, int col) {
    this.ensureInit();

    Object result;
    // A negative colMap entry means the mapped model has no column of that name. During a refresh
    // started by mapRow, reads fall back to this model's own values. Without a mapped model every
    // entry is -1, so mapRow is never reached.
    if((!this.refreshingMappedModel) && (0 <= this.colMap[col])) {
      // try to finding a value in the mapped view
      final int srcRow = this.mapRow(row);
      // A negative source row, from a failed refresh or an empty mapped model, falls back to the
      // own value.
      result = (0 <= srcRow) ? this.mappedModel.getValueAt(srcRow, this.colMap[col]) : super.getValueAt(row, col);
    }
    else {
      result = super.getValueAt(row, col);
    }

    return result;
  }

  public boolean isModified() {
    return false;
  }

  public boolean canMapRow(int row) {
    this.ensureInit();

    // Without a mapped model every row counts as mappable.
    return (null == this.mappedModel) || (0 <= this.mapRow(row));
  }

  private void internalReset() {
    this.currentRowIndex    = -1;
    // A null colMap makes the next ensureInit rebuild the mapping.
    this.colMap      = null;
    this.refreshingMappedModel  = false;
  }

  private void ensureInit() {
    if(null == this.colMap) {
      this.viewPanel    = this.getViewPanel();
      this.mappedModel   = this.initMappedModel();
      final int colNo    = this.getColumnCount();
      this.colMap      = new int[colNo];
      for (int i = 0; i < colNo; i++) {
        this.colMap[i] = this.mapColumn(i);
      }
      // Resetting to -1 forces the next mapRow to refresh the mapped model.
      this.currentRowIndex  = -1; // force row mapping
    }
  }

  private ViewModel initMappedModel() {
    final LinkDesc mappedDesc = this.viewPanel.getLinkDesc(LINK_NAME);
    // The result is null when the panel has no link with this name.
    return (null == mappedDesc) ? null : this.viewPanel.makeDetailPanel(LINK_NAME).getViewModel();
  }

  private int mapRow(final int masterRow) {

    // The mapped model is refreshed only when the requested row changes. Refreshing selects that
    // row in the panel table as a side effect. The returned index is the mapped model's last row,
    // or -1 when it has none or its refresh for this row failed.
    if (this.currentRowIndex != masterRow) {
      this.currentRowIndex = masterRow;
      this.mappedRowFailed = false;
      this.refreshingMappedModel = true;
      try {
        this.viewPanel.getJTable().setRowSelectionInterval(masterRow, masterRow);
        this.mappedModel.setMasterRows();
        this.mappedModel.refresh(null);
      }
      catch (Exception ex) {
        Global.err(ex);
        // currentRowIndex is already set to masterRow at this point, so a later call for the same
        // row skips the refresh; it returns -1 too, as the mapped model still holds another row's.
        this.mappedRowFailed = true;
        return -1;
      }
      finally {
        this.refreshingMappedModel = false;
      }
    }

    // take last result row (!!!)
    return this.mappedRowFailed ? -1 : this.mappedModel.getRowCount() - 1;
  }

  private int mapColumn(int col) {
    // Columns are matched by name. A negative result marks the column as unmapped.
    return (null == this.mappedModel) ? -1 : this.mappedModel.findColumn(this.getColumnName(col));
  }

}
