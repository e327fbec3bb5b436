/*
 * Copies link definitions chosen in an XCNF_LINK source view into the link rows of the current
 * panel. A toolbar action runs doCopy, which gets the chosen MASTER_VIEW and LINK_NAME pairs from
 * getSrc, pairs them with the rows selected in the table, and calls copy once per pair. Each copy
 * runs in its own transaction: it writes and saves the master row, then rebuilds the
 * "Link-Columns" detail tab for that row and saves again.
 */
package xcnf.tools.view.panel.cmd;

import de.fraunhofer.iosb.ilt.configurable.AnnotatedConfigurable;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTable;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.XSrcData;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelLink extends AbstractCmdPanel implements AnnotatedConfigurable<ViewContext, ConfigurableFactory> {

	private static final long serialVersionUID = 1L;

	/**
	 * Created on the first getSrc call and reused afterwards.
	 */
	private XSrcData mySrc;

	public CmdPanelLink() {
		super(new BorderLayout());
	}

	@Override
	public void init() {
		String actionName = "Copy from view";
		Action action = new AbstractAction(actionName) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				doCopy();
			}
		};
		getViewPanel().getActionHandler().add(action, 1024);
		XJButton copyButton = new XJButton(action);
		copyButton.setToolTipText(actionName);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(copyButton);
		add(buttonPanel, BorderLayout.CENTER);
	}

	/**
	 * Sources are paired with the selected table rows by position: source i overwrites the i-th
	 * selected row, and sources beyond the selection get new rows. For example, three sources with
	 * one selected row 5 overwrite row 5 and insert two rows. An empty source selection does
	 * nothing.
	 */
	private void doCopy() {
		String[][] src = getSrc();
		if (src.length == 0) {
			return;
		}
		JTable jTable = getViewPanel().getJTable();
		int[] selected = JTables.selectedModelRowsOf(jTable);
		int[] selRows = new int[src.length];
		for (int i = 0; i < src.length; ++i) {
			if (i < selected.length) {
				copy(src[i][0], src[i][1], selected[i]);
				selRows[i] = selected[i];
			} else {
				copy(src[i][0], src[i][1], -1);
				selRows[i] = getViewPanel().getViewModel().getRowCount() - 1;
			}
		}
		jTable.clearSelection();
		for (int element : selRows) {
			JTables.selectModelRowOf(jTable, element, false);
		}
	}

	/**
	 * A dstRow of -1 inserts a new row. Failures are reported through Global.err and not rethrown,
	 * so doCopy carries on with the next pair.
	 */
	private void copy(final String masterView, final String linkName, final int dstRow) {
		try {
			ViewContexts.applyInTransaction(getViewContext(), new ViewContexts.TransactionalTask<Void>() {
				@Override
				public Void applyThrows(XCNFDataSource ds) throws Exception {
					ViewModel dst = getViewPanel().getViewModel();
					final int masterViewIdx = ViewModels.findColumn(dst, "MASTER_VIEW");
					// MASTER_VIEW is never copied. LINK_NAME is skipped only when overwriting an
					// existing row, so a new row takes the source's LINK_NAME while an overwritten
					// row keeps its own.
					final int linkNameIdx = (dstRow != -1) ? dst.findColumn("LINK_NAME") : -1;
					int rowIdx = 0;
					if (dstRow == -1) {
						rowIdx = dst.insertRow();
						JTables.selectModelRowOf(getViewPanel().getJTable(), rowIdx);
					} else {
						rowIdx = dstRow;
					}
					String whereTerm = "MASTER_VIEW='" + quoted(masterView) + "' and LINK_NAME='" + quoted(linkName) + "'";
					ViewModel src = XSrcData.getViewModel(getViewContext(), "XCNF_LINK", whereTerm);
					int columns = dst.getColumnCount();
					// Values are copied by column index from the first source row, so both models
					// must list their columns in the same order.
					for (int k = 0; k < columns; ++k) {
						if (k != masterViewIdx && k != linkNameIdx) {
							Object value = src.getValueAt(0, k);
							dst.setValueAt(value, rowIdx, k);
						}
					}
					dst.save(false);
					copyLinkColumns(masterView, linkName, rowIdx);
					return null;
				}
			});
		} catch (Exception deepExc) {
			Global.err(getViewContext(), "can't copy", deepExc);
		}
	}

	/**
	 * Replaces every row of the "Link-Columns" detail model with the source link's columns. Errors
	 * are thrown, so that the transaction of copy() rolls back and reports them.
	 */
	void copyLinkColumns(String masterView, String linkName, int masterRow) throws Exception {
		TabbedViewPanel tvp = getViewPanel().getTabbedViewPanel();
		ViewPanel detailPanel = tvp.getPanelByName("Link-Columns");
		ViewModel dstViewModel = detailPanel.getViewModel();
		// Rebinds and refreshes the detail model for the master row just written, so the loop
		// below deletes that link's existing columns.
		dstViewModel.setMasterRow(masterRow);
		dstViewModel.refresh(null);
		int dstRows = dstViewModel.getRowCount();
		// Deletes from the last row downward so the indices still to be visited stay valid as rows
		// are removed.
		for (int i = dstRows - 1; i >= 0; --i) {
			dstViewModel.deleteRow(i);
		}
		String whereTerm = "MASTER_VIEW='" + quoted(masterView) + "' and LINK_NAME='" + quoted(linkName) + "'";
		ViewModel src = XSrcData.getViewModel(getViewContext(), "XCNF_LINK_COLUMN", whereTerm);
		int columns = dstViewModel.getColumnCount();
		int srcRows = src.getRowCount();
		for (int i = 0; i < srcRows; i++) {
			int newRow = dstViewModel.insertRow();
			// The key columns are left as the new row has them rather than taken from the source
			// link.
			for (int k = 0; k < columns; ++k) {
				if (!ViewModels.isColumnIndexAnyOf(dstViewModel, k, new String[] { "MASTER_VIEW", "LINK_NAME" })) {
					Object value = src.getValueAt(i, k);
					dstViewModel.setValueAt(value, newRow, k);
				}
			}
		}
		dstViewModel.save(false);
	}

	/**
	 * A null value stays null, which the where terms turn into the text null.
	 */
	private static String quoted(String value) {
		// doubles single quotes for use inside an SQL string literal
		return value == null ? null : value.replace("'", "''");
	}

	private String[][] getSrc() {
		if (mySrc == null) {
			mySrc = new XSrcData("XCNF_LINK", getViewContext());
		}
		// An empty selection yields an empty array, which makes doCopy return early.
		int[] selected = mySrc.getSelected(false, null, getViewPanel().getComponent());
		if (selected.length == 0) {
			return new String[0][0];
		}
		final String[][] result = new String[selected.length][2];
		final ViewModel viewModel = mySrc.getViewModel();
		for (int i = 0; i < selected.length; i++) {
			int row = selected[i];
			result[i][0] = ViewModels.<String>getValueAt(viewModel, row, "MASTER_VIEW", String.class);
			result[i][1] = ViewModels.<String>getValueAt(viewModel, row, "LINK_NAME", String.class);
		}
		return result;
	}

}
