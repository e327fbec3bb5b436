/*
 * Shows a form of label and editor pairs, one pair for each listed column of the view model, over
 * the first selected row of the owning view panel. The panel calls update when its selection
 * changes and after saving, and each call rebuilds the grid. When a field loses focus, its editor
 * stops editing and the value is written back through CnfTable.setChangedValue.
 */
package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * A form tab (XCNF_TAB) of a view panel: the columns whose XCNF_COLUMN.MASK_PANE is the tab,
 * each with its label and its editor over the first selected row, and the form's command panel.
 */
class FormPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final SimpleViewPanel viewPanel;
	private final String[] columns;
	private final AbstractCmdPanel cmdPanel;
	private final JPanel mask = new JPanel(new GridBagLayout());

	FormPanel(SimpleViewPanel viewPanel, String name, String[] columns, AbstractCmdPanel cmdPanel) {
		super(new BorderLayout());
		setName(name);
		this.viewPanel = viewPanel;
		this.columns = columns.clone();
		this.cmdPanel = cmdPanel;
	}

	/**
	 * Must run once before the form is shown: it places the grid at the top, the optional command
	 * panel at the bottom, then fills the grid.
	 */
	void init() {
		add(mask, BorderLayout.NORTH);
		if (cmdPanel != null) {
			cmdPanel.init();
			add(cmdPanel, BorderLayout.SOUTH);
		}
		update();
	}

	/** Shows the fields of the first selected row. */
	void update() {
		mask.removeAll();
		ViewModel model = viewPanel.getViewModel();
		int row = viewPanel.getSelectedModelRow();
		GridBagConstraints place = new GridBagConstraints();
		place.insets = new Insets(2, 4, 2, 4);
		place.anchor = GridBagConstraints.WEST;
		// With no selected row (-1), the loop never runs and the grid stays empty.
		for (int i = 0; i < columns.length && row >= 0; i++) {
			int column = model.findColumn(columns[i]);
			// Column names the model does not know are skipped.
			if (column < 0) {
				continue;
			}
			AbstractColumnDesc columnDesc = model.getColumnDesc(column);
			Editor<?> editor = columnDesc.getSelectEditor();
			Component field = editor.getMaskCellEditorComponent(model, model.getValueAt(row, column), false, row, column);
			field.setEnabled(viewPanel.getViewDesc().isEditable() && model.isCellEditable(row, column));
			editor.addCellEditorListener(new CellEditorListener() {
				@Override
				public void editingStopped(ChangeEvent event) {
					// row and column are captured from this update, so the value goes to the row
					// that was shown when the field was built.
					CnfTable.setChangedValue(viewPanel, model, editor.getCellEditorValue(), row, column);
				}

				@Override
				public void editingCanceled(ChangeEvent event) {
				}
			});
			field.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					// Stopping the edit fires editingStopped above, which stores the value.
					editor.stopCellEditing();
				}
			});
			place.gridy = i;
			place.gridx = 0;
			place.fill = GridBagConstraints.NONE;
			mask.add(new JLabel(columnDesc.getColumnLabel()), place);
			place.gridx = 1;
			place.fill = GridBagConstraints.HORIZONTAL;
			mask.add(field, place);
		}
		// Needed after removeAll and add so the new fields are laid out and drawn.
		mask.revalidate();
		mask.repaint();
	}

}
