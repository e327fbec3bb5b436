package xcnf.core.view.panel.cmd;

import java.awt.FlowLayout;

import javax.swing.JButton;

import xcnf.core.Labels;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.view.column.LovField;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

/**
 * The buttons of a LOV dialog: OK takes the selected LOV row into the edited row, cancel leaves
 * it as it was.
 */
public class LovCmdPanel extends AbstractCmdPanel {

	private static final long serialVersionUID = 1L;

	private final transient LovEditor<?> lovEditor;

	public LovCmdPanel(LovEditor<?> lovEditor) {
		super(new FlowLayout(FlowLayout.RIGHT));
		this.lovEditor = lovEditor;
	}

	@Override
	public void init() {
		JButton ok = new JButton(Labels.okLabel());
		ok.addActionListener(event -> doOK());
		JButton cancel = new JButton(Labels.cancelLabel());
		cancel.addActionListener(event -> doCancel());
		add(JDialogs.isOptionYesLast() ? cancel : ok);
		add(JDialogs.isOptionYesLast() ? ok : cancel);
	}

	/** Takes the selected LOV row; false (and nothing taken) when no row is selected. */
	public boolean doOK() {
		if (getViewPanel().getJTable().getSelectedRowCount() == 0) {
			return false;
		}
		lovEditor.accept();
		return true;
	}

	public boolean doCancel() {
		lovEditor.cancel();
		return true;
	}

	/** The columns of dst that the LOV's fields fill, in the order of the fields. */
	public int[] getDstIndex(ViewModel dst) {
		return lovEditor.getFields().stream().map(LovField::getColumn).mapToInt(column -> ViewModels.findColumn(dst, column)).toArray();
	}

}
