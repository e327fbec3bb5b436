/*
 * Adds a view model's rows to the GIS as a business-object layer, placing each row by its east
 * (rw) and north (hw) column indexes. addLayer gets the client with no owner window and shows the
 * GIS. It then builds a configuration at the default SRID with title and label column, lets the
 * optional adapter change it, and adds the layer. Any WFGException is passed to
 * WFGClient.handleError and not rethrown.
 */
package de.fendedor.iitb.imt.c4x;

import java.awt.Window;
import java.util.function.Consumer;

import wfg.api.WFGException;
import wfg.api.WFGisLayerConfiguration;

import xcnf.core.view.model.ViewModel;
import xcnf.exportPackage.IGisExport;

public class GisExport implements IGisExport {
	
	/**
	 * Null by default; while null, the configuration is used exactly as built.
	 */
	private Consumer<WFGisLayerConfiguration> configAdapter;
	
	public void setLayerConfigurationAdapter(Consumer<WFGisLayerConfiguration> adapter) {
	    this.configAdapter = adapter;
	}

	@Override
	public void addLayer(ViewModel viewModel, String title, int rwColumn, int hwColumn, int labelcol, int[] keyColNo, boolean zoomToExtent) {
		try {
			Window owner = null;
			GisClient gis = WFGClient.getGisClient(owner);
			gis.show(owner);
			
			WFGisLayerConfiguration config = gis.createLayerConfiguration().setTitle(title).setLabelColumn(labelcol);
			// Runs after title and label are set, so an adapter can override them.
			adaptLayerConfiguration(config);
			gis.addBusinessObjectLayer(new BusinessObjectContextViewAdapter(viewModel), config, viewModel, rwColumn, hwColumn, keyColNo, zoomToExtent);
		} catch (WFGException wfge) {
			WFGClient.handleError(wfge);
		}
	}
	
	private void adaptLayerConfiguration(WFGisLayerConfiguration config) {
	    if (configAdapter != null) {
	        configAdapter.accept(config);
	    }
	}
}
