package xcnf.core.view.column.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

import xcnf.core.Global;
import xcnf.core.swing.Functions;
import xcnf.core.swing.JTables;
import xcnf.core.view.column.LovField;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.cmd.LovCmdPanel;

/**
 * Edits a cell by picking a row of a list of values (LOV), another view shown in a modal dialog:
 * its fields' values go into the edited row. EDITOR_PARAMS: the LOV view's name, then the fields
 * as "lovColumn:column" (or "column" for the same name); without fields, the LOV column of the
 * edited column's name fills it.
 */
public class LovEditor<F> extends Editor<F> {

	private static final long serialVersionUID = 1L;

	private transient ViewModel target;
	private int targetRow;
	private int targetColumn;
	private transient Object value;
	private transient ViewPanel lovPanel;
	private transient LovCmdPanel lovCmdPanel;
	private transient JDialog dialog;
	private transient Component component;

	/** The LOV view's columns and the edited view's columns they fill. */
	public List<LovField> getFields() {
		String[] words = params == null ? new String[0] : params.trim().split("\\s+");
		List<LovField> fields = new ArrayList<>();
		for (int i = 1; i < words.length; i++) {
			String[] pair = words[i].split(":", 2);
			fields.add(new LovField(pair[0], pair.length > 1 ? pair[1] : pair[0]));
		}
		if (fields.isEmpty()) {
			fields.add(new LovField(columnDesc.getColumnName(), columnDesc.getColumnName()));
		}
		return fields;
	}

	@Override
	public Component getMaskCellEditorComponent(ViewModel model, Object value, boolean selectMode, int row, int column) {
		target = model;
		targetRow = row;
		targetColumn = column;
		this.value = value;
		JTextField text = new JTextField(XcnfRenderer.toText(value));
		text.setEditable(false);
		JButton pick = new JButton("...");
		pick.addActionListener(event -> startCellEditing());
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(text, BorderLayout.CENTER);
		panel.add(pick, BorderLayout.EAST);
		component = panel;
		return panel;
	}

	@Override
	public Object getCellEditorValue() {
		return value;
	}

	/** Shows the LOV dialog. */
	public void startCellEditing() {
		try {
			dialog = new JDialog(Functions.getWindow(component), getLovPanel().getViewModel().getCurrentTitle(), Dialog.ModalityType.DOCUMENT_MODAL);
			dialog.getContentPane().add(getLovPanel().getComponent(), BorderLayout.CENTER);
			dialog.getContentPane().add(getLovCmdPanel(), BorderLayout.SOUTH);
			dialog.pack();
			dialog.setLocationRelativeTo(component);
		} catch (RuntimeException failure) {
			cancelCellEditing();
			Global.err(target.getViewContext(), "Die Werteliste kann nicht gezeigt werden.", failure);
			return;
		}
		showLovEditorDialog(dialog);
	}

	/** Shows the dialog; the default blocks until OK or cancel closed it. */
	protected void showLovEditorDialog(JDialog lovDialog) {
		lovDialog.setVisible(true);
	}

	/** The panel of the LOV view over the view's own model, so an editor sees its model class (made on first use). */
	public ViewPanel getLovPanel() {
		if (lovPanel == null) {
			lovPanel = ViewPanelGenerator.generator(target.getViewContext()).viewName(params.trim().split("\\s+")[0]).unfiltered().generateViewPanel();
			lovPanel.init();
			lovPanel.start();
		}
		return lovPanel;
	}

	public LovCmdPanel getLovCmdPanel() {
		if (lovCmdPanel == null) {
			lovCmdPanel = new LovCmdPanel(this);
			lovCmdPanel.setViewPanel(getLovPanel());
			lovCmdPanel.init();
		}
		return lovCmdPanel;
	}

	/** Takes the fields of the selected LOV row into the edited row and ends editing. */
	public void accept() {
		ViewModel lov = getLovPanel().getViewModel();
		int lovRow = JTables.selectedModelRowOf(getLovPanel().getJTable());
		for (LovField field : getFields()) {
			target.setValueAt(ViewModels.getValueAt(lov, lovRow, field.getLovColumn()), targetRow, ViewModels.findColumn(target, field.getColumn()));
		}
		value = target.getValueAt(targetRow, targetColumn);
		close();
		stopCellEditing();
	}

	/** Ends editing leaving the row as it was. */
	public void cancel() {
		close();
		cancelCellEditing();
	}

	private void close() {
		if (dialog != null) {
			dialog.setVisible(false);
			dialog.getContentPane().removeAll();
			dialog.dispose();
			dialog = null;
		}
	}

}
