package xcnf.core.view.panel;

import java.awt.Component;

import javax.swing.JTable;

import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.updater.UpdaterAdapter;

/**
 * The screen of a view: the table of its model, its command panel and its detail tabs. Made by
 * the view panel generator; {@link #init()} builds it, {@link #start()} shows its first state.
 */
public interface ViewPanel {

	/** Builds the panel's components; the generator has handed it its model and command panel. */
	void init();

	/** Applies the user's layout and selects the first row where the view says so. */
	void start();

	ViewContext getViewContext();

	ViewDesc getViewDesc();

	/** The model the table shows (its rows are the table's model rows). */
	ViewModel getViewModel();

	JTable getJTable();

	Component getComponent();

	ActionHandler getActionHandler();

	/** The panel whose selected rows this detail panel follows, null for a master. */
	ViewPanel getMaster();

	/** The detail tabs, null when the view has no links or forms. */
	TabbedViewPanel getTabbedViewPanel();

	/** The view's link of that name, null when there is none. */
	LinkDesc getLinkDesc(String linkName);

	/** A new detail panel over the link of that name, following this panel's selected rows. */
	ViewPanel makeDetailPanel(String linkName);

	/** Shows the detail tab of that link (or detail view) name, bringing it to front when select. */
	void openDetail(String name, boolean select);

	FilterPanel getFilterPanel();

	UpdaterAdapter getUpdater();

	/** Whether this panel's rows or those of its details have unsaved changes. */
	boolean isModified();

	/** Saves the changes of this panel and its details; false when that failed (reported). */
	boolean doCommit();

	/** Inserts a row, selects it and returns its model row (-1 when nothing was inserted). */
	int doInsert();

	/** Loads the rows again, keeping the selection when the settings say saveSel. */
	void refresh();

	/** Selects the model row alone. */
	void setRowSelection(int row);

	/** Remembers the selected rows by their keys, for {@link #restoreSelection()}. */
	void saveSelection();

	void restoreSelection();

}
