package xcnf.core.view.column.renderer;

import java.awt.Component;

import xcnf.core.view.model.ViewModel;

/**
 * Renders a cell of a view model outside a table (e.g. for an export or a map label).
 */
public interface CellRenderer {

	Component getModelCellRendererComponent(ViewModel model, Object value, int row, int column);

}
