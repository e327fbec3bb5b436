package xcnf.core.view.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JOptionPanes;
import xcnf.core.swing.dialog.JOptionPanes.Option;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.SimpleViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.StdFunc.ActionType;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.core.view.panel.menu.ContextMenuEntry;
import xcnf.core.view.updater.UpdaterAdapter;

/**
 * The plain view panel (XCNF_VIEW.PANEL_TYPE names it or a subclass): the standard buttons and the
 * filter above the table of the view's model, the command panel below it and the detail tabs of
 * the view's links and forms under both. A detail panel follows the rows selected in its master:
 * it loads them when it shows after the master's selection changed.
 */
public class SimpleViewPanel extends JPanel implements ViewPanel {

	private static final long serialVersionUID = 1L;

	/** The standard functions offered as buttons when the view has standard buttons. */
	private static final ActionType[] BUTTONS = { ActionType.SELECT, ActionType.INSERT, ActionType.INSERT_COPY, ActionType.DELETE, ActionType.SAVE,
			ActionType.REFRESH };

	private transient ViewContext viewContext;
	private ViewModel viewModel;
	private ViewPanel master;
	private String where;
	private AbstractCmdPanel cmdPanel;
	private final List<FormPanel> forms = new ArrayList<>();
	private CnfTable table;
	private ActionHandler actionHandler;
	private StdFunc stdFunc;
	private TabbedViewPanel tabbedViewPanel;
	private SimpleFilterPanel filterPanel;
	private JPopupMenu contextMenu;
	private final List<SimpleViewPanel> details = new ArrayList<>();
	private boolean masterRowsChanged;
	private List<Object[]> savedSelection = List.of();

	public SimpleViewPanel() {
		super(new BorderLayout());
	}

	public void setViewContext(ViewContext viewContext) {
		this.viewContext = viewContext;
	}

	public void setViewModel(ViewModel viewModel) {
		this.viewModel = viewModel;
	}

	/** Makes the panel a detail of master (its model follows master's model through the link). */
	public void setMaster(ViewPanel master) {
		this.master = master;
	}

	/** The condition the rows were loaded with, null for all. */
	public void setWhere(String where) {
		this.where = where;
	}

	public String getWhere() {
		return where;
	}

	public void setCmdPanel(AbstractCmdPanel cmdPanel) {
		this.cmdPanel = cmdPanel;
	}

	/** Adds a form tab (XCNF_TAB) showing the columns of the selected row; cmdPanel may be null. */
	public void addForm(String name, String[] columns, AbstractCmdPanel cmdPanel) {
		forms.add(new FormPanel(this, name, columns, cmdPanel));
	}

	/** Hook: takes XCNF_VIEW.PANEL_PARAMS; called by the generator before {@link #init()}. */
	public void parseParams(String params) {
	}

	/** Takes the parameters of this class's parents and returns the rest, null when none is left. */
	public String parseParams4Parents(String params) {
		return params == null || params.isBlank() ? null : params.trim();
	}

	@Override
	public void init() {
		actionHandler = new ActionHandler(this);
		stdFunc = new StdFunc(this);
		table = new CnfTable(this);
		table.getSelectionModel().addListSelectionListener(event -> {
			if (!event.getValueIsAdjusting()) {
				selectionChanged();
			}
		});
		filterPanel = new SimpleFilterPanel(this);
		filterPanel.setVisible(false);
		JPanel top = new JPanel(new BorderLayout());
		if (getViewDesc().isStdButtons()) {
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
			for (ActionType type : BUTTONS) {
				Action action = stdFunc.getAction(type);
				if (action != null) {
					buttons.add(new XJButton(action));
				}
			}
			top.add(buttons, BorderLayout.NORTH);
		}
		top.add(filterPanel, BorderLayout.SOUTH);
		JPanel main = new JPanel(new BorderLayout());
		main.add(top, BorderLayout.NORTH);
		JScrollPane scrollPane = new JScrollPane(table);
		main.add(scrollPane, BorderLayout.CENTER);
		if (cmdPanel != null) {
			cmdPanel.init();
			main.add(cmdPanel, BorderLayout.SOUTH);
		}
		if (!getViewDesc().getLinkDescs().isEmpty() || !forms.isEmpty()) {
			tabbedViewPanel = new TabbedViewPanel(this, forms);
		}
		if (tabbedViewPanel == null || tabbedViewPanel.getTabCount() == 0) {
			add(main, BorderLayout.CENTER);
		} else {
			JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, main, tabbedViewPanel);
			split.setResizeWeight(0.6);
			add(split, BorderLayout.CENTER);
		}
		contextMenu = new JPopupMenu();
		for (ContextMenuEntry entry : XCNFSettings.getContextMenuEntries()) {
			entry.addTo(contextMenu, this);
		}
		for (List<Action> group : actionHandler.getActionGroups()) {
			contextMenu.addSeparator();
			group.forEach(contextMenu::add);
		}
		MouseAdapter popup = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent event) {
				showContextMenu(event);
			}

			@Override
			public void mouseReleased(MouseEvent event) {
				showContextMenu(event);
			}
		};
		table.addMouseListener(popup);
		scrollPane.getViewport().addMouseListener(popup);
		if (master instanceof SimpleViewPanel) {
			((SimpleViewPanel) master).details.add(this);
			masterRowsChanged = true;
			addHierarchyListener(event -> {
				if ((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing() && masterRowsChanged) {
					followMaster();
				}
			});
		}
	}

	private void showContextMenu(MouseEvent event) {
		if (!event.isPopupTrigger()) {
			return;
		}
		int row = table.rowAtPoint(event.getPoint());
		if (row >= 0 && !table.isRowSelected(row)) {
			table.setRowSelectionInterval(row, row);
		}
		contextMenu.show(event.getComponent(), event.getX(), event.getY());
	}

	/** Applies the user's layout, else fits the columns to their values. */
	@Override
	public void start() {
		if (!stdFunc.loadLayout(false)) {
			stdFunc.optimalColumns();
		}
		if (master == null) {
			selectFirst();
		}
	}

	private void selectFirst() {
		if (getViewDesc().isSelectFirst() && viewModel.getRowCount() > 0 && table.getSelectedRowCount() == 0) {
			setRowSelection(0);
		}
	}

	/** Passes the selection to the model and on to the details. */
	private void selectionChanged() {
		viewModel.setSelection(JTables.selectedModelRowsOf(table));
		for (SimpleViewPanel detail : List.copyOf(details)) {
			detail.masterSelectionChanged();
		}
		forms.forEach(FormPanel::update);
	}

	/** The master's selection changed: follow it now when showing, else when shown next. */
	void masterSelectionChanged() {
		masterRowsChanged = true;
		if (isShowing()) {
			followMaster();
		}
	}

	/** Loads the rows of the master's selected rows (asking to save changes first). */
	void followMaster() {
		if (isModified() && !askToSave()) {
			return;
		}
		masterRowsChanged = false;
		viewModel.setMasterRows();
		refresh(false, false, null);
	}

	/**
	 * Loads the rows again: asking first whether to save changes when ask, keeping the selection
	 * when keepSelection, with the condition where (null keeps the current one).
	 */
	public void refresh(boolean ask, boolean keepSelection, String where) {
		if (!stopEditing() || ask && isModified() && !askToSave()) {
			return;
		}
		if (keepSelection) {
			saveSelection();
		}
		try {
			viewModel.refresh(where);
			if (where != null) {
				this.where = where.isBlank() ? null : where;
			}
		} catch (IOException failure) {
			Global.err(viewContext, "Die Zeilen von " + viewModel.getCurrentTitle() + " können nicht geladen werden.", failure);
			return;
		}
		if (keepSelection) {
			restoreSelection();
		}
		selectFirst();
	}

	@Override
	public void refresh() {
		refresh(true, XCNFSettings.isSaveSel(), null);
	}

	/** Asks whether to save the changes: true when they were saved or are to be dropped. */
	private boolean askToSave() {
		Option answer = JOptionPanes.ask(this, "Die Änderungen in " + viewModel.getCurrentTitle() + " speichern?", viewModel.getCurrentTitle(), Option.YES,
				Option.NO, Option.CANCEL);
		return answer == Option.NO || answer == Option.YES && doCommit();
	}

	/** Ends the editing of a cell; false when its value is refused. */
	public boolean stopEditing() {
		return table == null || !table.isEditing() || table.getCellEditor().stopCellEditing();
	}

	@Override
	public int doInsert() {
		if (!stopEditing()) {
			return -1;
		}
		int row = viewModel.insertRow();
		setRowSelection(row);
		return row;
	}

	/** Inserts a row with the editable values of the selected row; returns it (-1: none). */
	protected int doInsertCopy() {
		if (!stopEditing() || table.getSelectedRowCount() == 0) {
			return -1;
		}
		int source = JTables.selectedModelRowOf(table);
		int row = viewModel.insertRow();
		for (int column = 0; column < viewModel.getColumnCount(); column++) {
			if (viewModel.isCellEditable(row, column)) {
				viewModel.setValue(viewModel.getValueAt(source, column), row, column);
			}
		}
		setRowSelection(row);
		return row;
	}

	/**
	 * Deletes the selected rows (after asking when usrWarning) and saves; returns 0, or -1 when
	 * nothing was deleted or saving failed.
	 */
	protected int doDelete(boolean usrWarning) {
		int[] rows = JTables.selectedModelRowsOf(table);
		if (!stopEditing() || rows.length == 0 || usrWarning && JOptionPanes.ask(this, rows.length + " ausgewählte Zeile(n)" + Labels.deleteViewLabel(),
				Labels.deleteLabel(), Option.YES, Option.CANCEL) != Option.YES) {
			return -1;
		}
		int[] descending = Arrays.stream(rows).boxed().sorted((left, right) -> right - left).mapToInt(Integer::intValue).toArray();
		for (int row : descending) {
			viewModel.deleteRow(row);
		}
		return doCommit() ? 0 : -1;
	}

	@Override
	public boolean doCommit() {
		if (!stopEditing()) {
			return false;
		}
		try {
			viewModel.save(true);
		} catch (UserErrorException refused) {
			StdFunc.showUserError(this, refused, viewModel.getCurrentTitle());
			return false;
		} catch (Exception failure) {
			Global.err(viewContext, "Die Änderungen in " + viewModel.getCurrentTitle() + " können nicht gespeichert werden.", failure);
			return false;
		}
		for (SimpleViewPanel detail : details) {
			if (detail.isModified() && !detail.doCommit()) {
				return false;
			}
		}
		forms.forEach(FormPanel::update);
		return true;
	}

	@Override
	public boolean isModified() {
		return viewModel.isModified() || details.stream().anyMatch(SimpleViewPanel::isModified);
	}

	@Override
	public void setRowSelection(int row) {
		JTables.selectModelRowOf(table, row, true);
	}

	@Override
	public void saveSelection() {
		int[] keys = viewModel.getKeyIndizes();
		List<Object[]> selected = new ArrayList<>();
		for (int row : JTables.selectedModelRowsOf(table)) {
			selected.add(identityOf(row, keys));
		}
		savedSelection = selected;
	}

	@Override
	public void restoreSelection() {
		int[] keys = viewModel.getKeyIndizes();
		table.clearSelection();
		for (int row = 0; row < viewModel.getRowCount(); row++) {
			Object[] values = identityOf(row, keys);
			if (savedSelection.stream().anyMatch(saved -> Arrays.equals(saved, values))) {
				JTables.selectModelRowOf(table, row, false);
			}
		}
	}

	/** What identifies the row for saveSelection and restoreSelection: its key values, else its index. */
	private Object[] identityOf(int row, int[] keys) {
		return keys.length == 0 ? new Object[] { row } : Arrays.stream(keys).mapToObj(key -> viewModel.getValueAt(row, key)).toArray();
	}

	@Override
	public void openDetail(String name, boolean select) {
		ViewPanel detail = ViewPanels.getDetail(this, name);
		if (detail == null) {
			throw new IllegalArgumentException("view " + getViewDesc().getViewName() + " has no detail " + name);
		}
		if (select && tabbedViewPanel.indexOfComponent(detail.getComponent()) >= 0) {
			tabbedViewPanel.setSelectedComponent(detail.getComponent());
		}
	}

	@Override
	public ViewPanel makeDetailPanel(String linkName) {
		LinkDesc link = getLinkDesc(linkName);
		if (link == null) {
			throw new IllegalArgumentException("view " + getViewDesc().getViewName() + " has no link " + linkName);
		}
		ViewPanel detail = ViewPanelGenerator.generator(viewContext).master(this, link).generateViewPanel();
		detail.init();
		detail.start();
		return detail;
	}

	/** Stops following the master (the panel's frame was closed). */
	public void dispose() {
		if (master instanceof SimpleViewPanel) {
			((SimpleViewPanel) master).details.remove(this);
		}
		List.copyOf(details).forEach(SimpleViewPanel::dispose);
	}

	@Override
	public LinkDesc getLinkDesc(String linkName) {
		return getViewDesc().getLinkDesc(linkName);
	}

	@Override
	public ViewContext getViewContext() {
		return viewContext;
	}

	@Override
	public ViewDesc getViewDesc() {
		return viewModel.getViewDesc();
	}

	@Override
	public ViewModel getViewModel() {
		return viewModel;
	}

	@Override
	public JTable getJTable() {
		return table;
	}

	/** The table, whose model is the view model. */
	public CnfTable getCnfTable() {
		return table;
	}

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public ActionHandler getActionHandler() {
		return actionHandler;
	}

	public StdFunc getStdFunc() {
		return stdFunc;
	}

	/** The context menu of the table. */
	public JPopupMenu getContextMenu() {
		return contextMenu;
	}

	@Override
	public ViewPanel getMaster() {
		return master;
	}

	@Override
	public TabbedViewPanel getTabbedViewPanel() {
		return tabbedViewPanel;
	}

	@Override
	public FilterPanel getFilterPanel() {
		return filterPanel;
	}

	@Override
	public UpdaterAdapter getUpdater() {
		ViewModel base = viewModel.getBaseModel();
		return base instanceof SimpleViewModel ? ((SimpleViewModel) base).getUpdater() : null;
	}

	/** The first selected row as shown in forms, -1 when none is selected. */
	int getSelectedModelRow() {
		return JTables.selectedModelRowOf(table);
	}

}
