/*
 * Takes a fixed snapshot of a view model as a BusinessObjectContext. The view name becomes the
 * name, the copy description becomes the tag, and the internal column names are stored in column
 * order. Later changes to the model are not reflected.
 */
package de.fendedor.iitb.imt.c4x;

import java.util.stream.IntStream;

import xcnf.core.view.model.ViewModel;

public final class BusinessObjectContextViewAdapter implements BusinessObjectContext {
  private final String name;
  private final String tag;
  private final String[] columnNames;

  public BusinessObjectContextViewAdapter(ViewModel viewModel) {
    this.name = viewModel.getViewDesc().getViewName();
    this.tag = viewModel.getViewDesc().getCopyDesc();
    this.columnNames = IntStream.range(0, viewModel.getColumnCount()).mapToObj(index -> getInternalColumnName(viewModel, index)).toArray(String[]::new);
  }

  private static String getInternalColumnName(ViewModel viewModel, int columnIndex) {
    return viewModel.getColumnDesc(columnIndex).getColumnName();
  }

  @Override
  public final String getName() {
    return name;
  }

  @Override
  public final String getTag() {
    return tag;
  }

  @Override
  public final String[] getColumnNames() {
    // A copy is returned so callers cannot change the stored names.
    return columnNames.clone();
  }
}
