package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import xcnf.core.Labels;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.Functions;
import xcnf.core.swing.JTables;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.view.generator.ViewGeneratorException;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;

/**
 * Picking rows of a view in a modal dialog: {@link #getSelected} shows the view's rows (meeting a
 * condition) and returns the rows chosen, as rows of {@link #getViewModel()}.
 */
public class XSrcData {

	private final String viewName;
	private final ViewContext viewContext;
	private ViewPanel viewPanel;
	private String titleSuffix = "";
	private JButton okButton;

	public XSrcData(String viewName, ViewContext viewContext) {
		this.viewName = viewName;
		this.viewContext = viewContext;
	}

	/** The model of the view's rows (meeting the condition); failures come as IllegalStateException. */
	public static ViewModel getViewModel(ViewContext viewContext, String viewName, String where) {
		try {
			return ViewModelGenerator.generator(viewContext).viewName(viewName).where(where).generateViewModel();
		} catch (ViewGeneratorException failure) {
			throw new IllegalStateException(failure.getMessage(), failure);
		}
	}

	/** The model of the rows last shown, null before the first {@link #getSelected}. */
	public ViewModel getViewModel() {
		return viewPanel == null ? null : viewPanel.getViewModel();
	}

	/** Text shown after the view's title in the dialog's title. */
	public void addToTitle(String text) {
		titleSuffix = text == null ? "" : text;
	}

	/**
	 * Shows the rows meeting where (null: all) and returns the model rows chosen with OK (or a
	 * double click); one row at most when single; empty when cancelled.
	 */
	public int[] getSelected(boolean single, String where, Component parent) {
		if (viewPanel == null) {
			viewPanel = ViewPanelGenerator.generator(viewContext).viewName(viewName).where(where).generateViewPanel();
			viewPanel.init();
			viewPanel.start();
			viewPanel.getJTable().addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent event) {
					if (event.getClickCount() == 2 && viewPanel.getJTable().getSelectedRowCount() > 0) {
						okButton.doClick();
					}
				}
			});
		} else {
			((SimpleViewPanel) viewPanel).refresh(false, false, where == null ? "" : where);
		}
		viewPanel.getJTable().setSelectionMode(single ? ListSelectionModel.SINGLE_SELECTION : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JDialog dialog = new JDialog(Functions.getWindow(parent), viewPanel.getViewModel().getCurrentTitle() + titleSuffix, Dialog.ModalityType.DOCUMENT_MODAL);
		boolean[] chosen = { false };
		JButton ok = new JButton(Labels.okLabel());
		ok.addActionListener(event -> {
			chosen[0] = true;
			dialog.dispose();
		});
		JButton cancel = new JButton(Labels.cancelLabel());
		cancel.addActionListener(event -> dialog.dispose());
		okButton = ok;
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(JDialogs.isOptionYesLast() ? cancel : ok);
		buttons.add(JDialogs.isOptionYesLast() ? ok : cancel);
		dialog.getContentPane().add(viewPanel.getComponent(), BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(ok);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		dialog.getContentPane().removeAll();
		return chosen[0] ? JTables.selectedModelRowsOf(viewPanel.getJTable()) : new int[0];
	}

}
