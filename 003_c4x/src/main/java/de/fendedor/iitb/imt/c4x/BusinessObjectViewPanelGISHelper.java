/*
 * Sends rows of a view panel's table to a GIS client, either to show them as a point layer or to
 * edit them there. Each of the three actions first ends any open cell edit, then takes all rows or
 * only the selected rows. Those rows are wrapped in a BusinessObjectViewTableModelWrapper and
 * passed, with the configured east, north, key and label columns, to the GisClient found for the
 * owning window. The column setters should run before any action fires, because the int fields
 * default to 0 and the array and adapter fields default to null.
 */
package de.fendedor.iitb.imt.c4x;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import wfg.api.WFGException;
import wfg.api.WFGisLayerConfiguration;

import xcnf.core.swing.Functions;
import xcnf.core.view.column.editor.EditorControl;
import xcnf.core.view.panel.ViewPanel;

/**
 * Helper to extend a business view panel with GIS interaction options.
 *
 */
public final class BusinessObjectViewPanelGISHelper
{
	/**
	 * These constants replace a null east or north cell in the edit model built by
	 * getTableModelForEdit, so selected rows that have no coordinates still reach the GIS editor.
	 */
	static final Double DUMMY_NORTH_VALUE = 0d;
	static final Double DUMMY_EAST_VALUE = 0d;

	/**
	 * Shows everything in GIS.
	 */
	private final Action showAllInGISAction = new AbstractAction("Alle in Karte zeigen...")
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent actionEvent)
		{
			try {
				// When EditorControl.stopEditing returns false, the action ends without sending
				// any rows to the GIS.
				if (!EditorControl.stopEditing()) {
					return;
				}
				doShowAllInGIS(actionEvent);
			}
			catch (Exception ex) {
				// Any exception, including a WFGException from the GIS calls, is reported through
				// WFGClient.handleError and does not propagate out of actionPerformed.
				WFGClient.handleError(ex);
			}
		}
	};

	/**
	 * Shows only the selection in GIS.
	 */
	private final Action showSelectionInGISAction = new AbstractAction("Auswahl in Karte zeigen...")
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent actionEvent)
		{
			try {
				if (!EditorControl.stopEditing()) {
					return;
				}
				doShowSelectionInGIS(actionEvent);
			}
			catch (Exception ex) {
				WFGClient.handleError(ex);
			}
		}
	};

	/**
	 * Edits the selection in GIS.
	 */
	private final Action editSelectionInGISAction = new AbstractAction("Erfasse in Karte...")
	{
		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent actionEvent)
		{
			try {
				if (!EditorControl.stopEditing()) {
					return;
				}
				doEditSelectionInGIS(actionEvent);
			}
			catch (Exception ex) {
				WFGClient.handleError(ex);
			}
		}
	};

	private final ViewPanel viewPanel;
	/**
	 * While this is empty, the show and edit paths use Function.identity, so a write goes to the
	 * same column it was read from.
	 */
	private Optional<Function<Integer, Integer>> optionalOnWriteColumnIndexRedirector = Optional.empty();
	/**
	 * Passed unchanged to the GIS layer calls, so it is null until setKeyColumns is called.
	 */
	private int[] keyColumns;
	private int eastColumn;
	private int northColumn;
	private int labelColumn;
	/**
	 * Used only by the edit path, which hands it to editBusinessObjectLayer.
	 */
	private Action[] postEditActions;
	/**
	 * Optional hook that runs on every layer configuration after its hidden columns are set, so it
	 * can override them.
	 */
	private Consumer<WFGisLayerConfiguration> configAdapter;

	public BusinessObjectViewPanelGISHelper(ViewPanel viewPanel)
	{
		this.viewPanel = Objects.requireNonNull(viewPanel);
	}

	/**
	 * @param xColumnIndexToRead the column index for reading the east coordinate
	 * @param yColumnIndexToRead the column index for reading the north coordinate
	 * @param xColumnIndexToWrite the column index to write the east coordinate
	 * @param yColumnIndexToWrite the column index to write the north coordinate
	 * @return an on write column index redirector to handle separate columns for reading and writing coordinates
	 */
	public static Function<Integer, Integer> onWriteCoordinateColumnIndexRedirectorOf(
		int xColumnIndexToRead,
		int yColumnIndexToRead,
		int xColumnIndexToWrite,
		int yColumnIndexToWrite)
	{
		// The indexes are boxed so that the returned lambda can compare them with equals against
		// the boxed column index it receives.
		return onWriteCoordinateColumnIndexRedirectorOf(
			Integer.valueOf(xColumnIndexToRead),
			Integer.valueOf(yColumnIndexToRead),
			Integer.valueOf(xColumnIndexToWrite),
			Integer.valueOf(yColumnIndexToWrite));
	}

	/**
	 * Creates an on write column index redirector to handle separate columns for reading and writing coordinates.
	 */
	private static Function<Integer, Integer> onWriteCoordinateColumnIndexRedirectorOf(
		final Integer xColumnIndexToRead,
		final Integer yColumnIndexToRead,
		final Integer xColumnIndexToWrite,
		final Integer yColumnIndexToWrite)
	{
		// For example, the redirector built from (3, 4, 7, 8) maps 3 to 7 and 4 to 8, and returns
		// any other index, such as 5, unchanged. The equals calls compare values, where == on
		// Integer objects would compare identity.
		return columnIndex -> xColumnIndexToRead.equals(columnIndex) ? xColumnIndexToWrite
				: (yColumnIndexToRead.equals(columnIndex) ? yColumnIndexToWrite : columnIndex);
	}

	public final void setOptionalOnWriteColumnIndexRedirector(
		final Function<Integer, Integer> onWriteColumnIndexRedirector)
	{
		// Passing null clears the redirector, and the identity function is used again.
		this.optionalOnWriteColumnIndexRedirector = Optional.ofNullable(onWriteColumnIndexRedirector);
	}

	public final void setKeyColumns(int[] keyColumns)
	{
		this.keyColumns = keyColumns;
	}

	public final int[] getKeyColumns()
	{
		return this.keyColumns;
	}

	public final void setEastColumn(int columnIndex)
	{
		this.eastColumn = columnIndex;
	}

	final int getEastColumn()
	{
		return this.eastColumn;
	}

	public final void setNorthColumn(int columnIndex)
	{
		this.northColumn = columnIndex;
	}

	final int getNorthColumn()
	{
		return this.northColumn;
	}

	public final void setLabelColumn(int columnIndex)
	{
		this.labelColumn = columnIndex;
	}

	public final int getLabelColumn()
	{
		return this.labelColumn;
	}

	public void setLayerConfigurationAdapter(Consumer<WFGisLayerConfiguration> adapter)
	{
		this.configAdapter = adapter;
	}

	public final void setPostEditActions(Action[] actions)
	{
		this.postEditActions = actions;
	}

	public Action getShowAllInGISAction()
	{
		return showAllInGISAction;
	}

	public Action getShowSelectionInGISAction()
	{
		return showSelectionInGISAction;
	}

	public Action getEditSelectionInGISAction()
	{
		return editSelectionInGISAction;
	}

	void doShowAllInGIS(ActionEvent actionEvent) throws WFGException
	{
		// cloneTableModel copies the whole model and drops every row whose east or north cell is
		// null.
		final TableModel tableModel = viewPanel.getJTable().getModel();
		doShowInGIS(actionEvent,
			viewPanel.getViewModel().getCurrentTitle(),
			cloneTableModel(tableModel),
			viewPanel.getViewModel().getViewDesc().getCopyDesc(), true);
	}

	void doEditSelectionInGIS(ActionEvent actionEvent) throws WFGException
	{
		// Unlike the show paths, the edit path neither clones nor filters, so selected rows with
		// null coordinates reach the GIS with the dummy values.
		final Optional<TableModel> optionalTableModel = getTableModelForEdit();
		if (!optionalTableModel.isPresent()) {
			return;
		}
		doEditInGIS(actionEvent,
			viewPanel.getViewModel().getCurrentTitle() + " (Erfassen)",
			optionalTableModel.get(),
			viewPanel.getViewModel().getViewDesc().getCopyDesc(), true);
	}

	void doShowSelectionInGIS(ActionEvent actionEvent) throws WFGException
	{
		final Optional<TableModel> optionalTableModel = getTableModelForSelection();
		// With an empty selection the action does nothing.
		if (!optionalTableModel.isPresent()) {
			return;
		}
		doShowInGIS(actionEvent,
			viewPanel.getViewModel().getCurrentTitle() + " (Auswahl)",
			cloneTableModel(optionalTableModel.get()),
			viewPanel.getViewModel().getViewDesc().getCopyDesc(), true);
	}

	/**
	 * Shows the given table model in a GIS instance.
	 */
	void doShowInGIS(final ActionEvent actionEvent,
		final String layerLabel,
		final TableModel tableModel,
		final String cbTag,
		final boolean zoomToExtent) throws WFGException
	{
		final Window owner = this.getOwner(actionEvent);
		final GisClient gis = WFGClient.getGisClient(owner);
		// If no GisClient is returned for the window, nothing is shown and no error is raised.
		if (null != gis) {
			gis.show(owner);
			final WFGisLayerConfiguration config = createLayerConfiguration(gis)
					.setTitle(layerLabel);
			// Drops rows that lack an east or north value; when every row has both, the model
			// passes through unchanged.
			final TableModel filteredTableModel = filterTableModel(tableModel);
			final BusinessObjectViewTableModelWrapper wrapper = new BusinessObjectViewTableModelWrapper(
					viewPanel.getViewModel(),
					filteredTableModel,
					optionalOnWriteColumnIndexRedirector.orElse(Function.identity()));
			// The hidden columns come from the wrapper's descriptor scan and are set before
			// adaptLayerConfiguration, so the adapter sees them and can change them.
			config.setHiddenColumns(wrapper.getEncodedOrHiddenColumns());
			adaptLayerConfiguration(config);
			gis.addBusinessObjectLayer(
				new BusinessObjectContextViewAdapter(viewPanel.getViewModel()),
				config,
				wrapper,
				getEastColumn(), getNorthColumn(), getKeyColumns(),
				zoomToExtent);
		}
	}

	/**
	 * Edits the given table model in a GIS instance.
	 */
	void doEditInGIS(final ActionEvent actionEvent,
		final String layerLabel,
		final TableModel tableModel,
		final String cbTag,
		final boolean zoomToExtent) throws WFGException
	{
		final Window owner = this.getOwner(actionEvent);
		final GisClient gis = WFGClient.getGisClient(owner);
		if (null != gis) {
			gis.show(owner);
			final WFGisLayerConfiguration config = createLayerConfiguration(gis).setTitle(layerLabel);
			final BusinessObjectViewTableModelWrapper wrapper = new BusinessObjectViewTableModelWrapper(
					viewPanel.getViewModel(),
					tableModel,
					optionalOnWriteColumnIndexRedirector.orElse(Function.identity()));
			config.setHiddenColumns(wrapper.getEncodedOrHiddenColumns());
			adaptLayerConfiguration(config);
			gis.editBusinessObjectLayer(
				new BusinessObjectContextViewAdapter(viewPanel.getViewModel()),
				config,
				wrapper,
				getEastColumn(), getNorthColumn(), getKeyColumns(),
				zoomToExtent,
				postEditActions);
		}
	}

	private WFGisLayerConfiguration createLayerConfiguration(final GisClient gis)
	{
		// Every new configuration gets the current labelColumn value, which is 0 if setLabelColumn
		// was never called.
		return gis.createLayerConfiguration()
				.setLabelColumn(labelColumn);
	}

	private void adaptLayerConfiguration(WFGisLayerConfiguration config)
	{
		if (configAdapter != null) {
			configAdapter.accept(config);
		}
	}

	Optional<TableModel> getTableModelForSelection()
	{
		final JTable table = viewPanel.getJTable();
		if (!table.getSelectionModel().isSelectionEmpty()) {
			final int[] selectedRows = table.getSelectedRows();
			return Optional.of(new SelectionTableModel(table.getModel(), selectedRows));
		}
		return Optional.empty();
	}

	Optional<TableModel> getTableModelForEdit()
	{
		final JTable table = viewPanel.getJTable();
		if (!table.getSelectionModel().isSelectionEmpty()) {
			final int[] selectedRows = table.getSelectedRows();
			return Optional.of(new SelectionTableModel(table.getModel(), selectedRows)
			{
				@Override
				public Object getValueAt(int rowIndex, int columnIndex)
				{
					Object result = super.getValueAt(rowIndex, columnIndex);
					// Only null values in the east and north columns are replaced. Other null
					// cells, and non-null coordinates, are returned as they are.
					if (result == null) {
						if (columnIndex == getEastColumn()) {
							result = DUMMY_EAST_VALUE;
						}
						else if (columnIndex == getNorthColumn()) {
							result = DUMMY_NORTH_VALUE;
						}
					}
					return result;
				}
			});
		}
		return Optional.empty();
	}

	/**
	 * Filters the given table model to exclude rows with <tt>null</tt> coordinates.
	 */
	TableModel filterTableModel(final TableModel tableModel)
	{
		// A first pass only checks whether any row lacks a coordinate, so no copy is made when
		// none does. For example, with three rows where row 1 has a null north value, the result
		// holds the old rows 0 and 2.
		final int rowCount = tableModel.getRowCount();
		boolean foundRowThatDoesNotProvidePointCoordiantes = false;
		for (int i = 0; i < rowCount; ++i) {
			final boolean isRowThatDoesNotProvidePointCoordiantes = (null == tableModel.getValueAt(i, eastColumn))
					|| (null == tableModel.getValueAt(i, northColumn));
			if (isRowThatDoesNotProvidePointCoordiantes) {
				foundRowThatDoesNotProvidePointCoordiantes = true;
				break;
			}
		}
		if (!foundRowThatDoesNotProvidePointCoordiantes) {
			return tableModel;
		}
		final ArrayList<Object[]> rows = new ArrayList<>(rowCount);
		final int columnCount = tableModel.getColumnCount();
		final String[] columnNames = new String[columnCount];
		for (int j = 0; j < columnCount; ++j) {
			columnNames[j] = tableModel.getColumnName(j);
		}
		for (int i = 0; i < rowCount; ++i) {
			final boolean isRowWithPointCoordinates = (null != tableModel.getValueAt(i, eastColumn))
					&& (null != tableModel.getValueAt(i, northColumn));
			if (isRowWithPointCoordinates) {
				final Object[] columns = new Object[columnCount];
				rows.add(columns);
				for (int j = 0; j < columnCount; ++j) {
					columns[j] = tableModel.getValueAt(i, j);
				}
			}
		}
		// The override is needed because DefaultTableModel reports Object for every column.
		// Delegating to the source model keeps the original column types.
		return new DefaultTableModel(rows.toArray(new Object[rows.size()][columnCount]), columnNames)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(int columnIndex)
			{
				return tableModel.getColumnClass(columnIndex);
			}
		};
	}

	/**
	 * Copies the given table model, skipping rows with <tt>null</tt> coordinates.
	 */
	private TableModel cloneTableModel(final TableModel tableModel)
	{
		// Always builds a new model from the values present at call time, keeping only rows whose
		// east and north cells are both non-null.
		final int rowCount = tableModel.getRowCount();
		final ArrayList<Object[]> rows = new ArrayList<>(rowCount);
		final int columnCount = tableModel.getColumnCount();
		final String[] columnNames = new String[columnCount];
		for (int i = 0; i < columnCount; ++i) {
			columnNames[i] = tableModel.getColumnName(i);
		}
		for (int i = 0; i < rowCount; ++i) {
			final boolean isRowWithPointCoordinates = (null != tableModel.getValueAt(i, eastColumn))
					&& (null != tableModel.getValueAt(i, northColumn));
			if (isRowWithPointCoordinates) {
				final Object[] columns = new Object[columnCount];
				rows.add(columns);
				for (int j = 0; j < columnCount; ++j) {
					columns[j] = tableModel.getValueAt(i, j);
				}
			}
		}
		// The source's column classes are kept here for the same reason as in filterTableModel.
		return new DefaultTableModel(rows.toArray(new Object[rows.size()][columnCount]), columnNames)
		{
			private static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(int columnIndex)
			{
				return tableModel.getColumnClass(columnIndex);
			}
		};
	}

	private Window getOwner(final ActionEvent actionEvent)
	{
		Component comp = Functions.getComponent(actionEvent);
		// When the event carries no component, the panel's own component is used to find the
		// owning window.
		if (comp == null) {
			comp = viewPanel.getComponent();
		}
		return Functions.getWindow(comp /* component */);
	}
}
