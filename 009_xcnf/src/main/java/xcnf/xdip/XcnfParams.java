package xcnf.xdip;

import xcnf.core.dip.DipException;
import xcnf.core.dip.IParams;
import xcnf.core.view.model.ViewModel;

/**
 * The params of a DIP expression over a view model: a name is a column of the model and stands
 * for that column's cell in the current row; {@code ?} is the cell of the current row and column.
 */
public class XcnfParams implements IParams {

  private final ViewModel model;
  private int row;
  private int column;

  public XcnfParams(ViewModel model) {
    this.model = model;
  }

  public void setRow(int row) {
    this.row = row;
  }

  public void setColumn(int column) {
    this.column = column;
  }

  @Override
  public boolean hasParam(String name) {
    return model.findColumn(name) >= 0;
  }

  @Override
  public Object getParam(String name) throws DipException {
    final int index = model.findColumn(name);
    if (index < 0) {
      throw new DipException("unknown column " + name);
    }
    return model.getValueAt(row, index);
  }

  @Override
  public Object getCurrentValue() {
    return model.getValueAt(row, column);
  }

}
