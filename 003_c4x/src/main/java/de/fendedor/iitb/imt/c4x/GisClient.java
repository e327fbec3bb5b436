package de.fendedor.iitb.imt.c4x;

import java.awt.Window;

import javax.swing.Action;
import javax.swing.table.TableModel;

import wfg.api.WFGException;
import wfg.api.WFGis;
import wfg.api.WFGisLayer;
import wfg.api.WFGisLayerConfiguration;

/**
 * A client to use WORLDFIP Gis from other product modules
 */
public interface GisClient {

	/** ETRS89, UTM Zone 32N */
    public static final int SRID_ETRS89_UTM_ZONE_32N = 25832;

    /** Retrieves the SRID to be used by default for creating layer configurations */
    public default int getDefaultSRID() {
        // Implementations may override this. createLayerConfiguration, and through it every
        // deprecated overload, takes the SRID from here.
        return SRID_ETRS89_UTM_ZONE_32N; 
    }
    
    /**
     * Initializes the client. May be called multiple times.
     */
    public void init() throws WFGException;
    
    /**
     * Provides access to the underlying "C4X" GIS service
     * 
     * @throws WFGException if {@link #init()} is not yet called 
     */
    public WFGis getGis() throws WFGException;
    
    /**
     * Shows the GIS. May be called multiple times.
     * 
     * If owner is provided and the GIS is not yet shown, it will be located in a suitable position above the given owner. 
     * The current version always uses the bottom.
     */
    public void show(Window owner) throws WFGException;

    /** Create an empty layer configuration initialized with {@link #getDefaultSRID()} */
    public default WFGisLayerConfiguration createLayerConfiguration() {
        // A fresh configuration has only the SRID set. Callers chain setTitle and setLabelColumn
        // onto the returned object.
        return new WFGisLayerConfiguration().setSrid(getDefaultSRID());
    }
    
	/**
	 * Adds a Layer of business objects to the GISs currently selected view.
	 *
	 * @deprecated use the other {@link #addBusinessObjectLayer(BusinessObjectContext, WFGisLayerConfiguration, TableModel, int, WFGis.WFGeometryType, int[], boolean)}
	 */
    @Deprecated
	public default WFGisLayer addBusinessObjectLayer(BusinessObjectContext boCtx, String layerName, TableModel table, int geomColumn,
            WFGis.WFGeometryType geomType, int labelColumn, int[] keyColumns, boolean zoomToExtent) throws WFGException {
        // The layer name becomes the title and the label column moves into the configuration. The
        // SRID is the default one, since the configuration comes from createLayerConfiguration.
        WFGisLayerConfiguration config = createLayerConfiguration().setTitle(layerName).setLabelColumn(labelColumn);
        // The WFGeometryType argument makes this call resolve to the geometry-column overload, not
        // to this method again.
        return addBusinessObjectLayer(boCtx, config, table, geomColumn, geomType, keyColumns, zoomToExtent);
    }

    /**
     * Adds a Layer of business objects to the GISs currently selected view with the given SRID.
     *
     * @param boCtx business object context
     * @param config the layer configuration to use (may be empty, does not need to provide geometry information)
     * @param table the objects
     * @param geomColumn the column containing geometry information (either a {@link FeatureValueSource} or is an instance of type {@link Geometry})
     * @param geomType the geomType of the given geomColumn (POINT or OTHER are the only supported values)
     * @param keyColumns the columns of the businessObject-key of the businessObject-layer
     * @return layer handle
     */
    public WFGisLayer addBusinessObjectLayer(BusinessObjectContext boCtx, WFGisLayerConfiguration config, 
            TableModel table, int geomColumn, WFGis.WFGeometryType geomType, int[] keyColumns, boolean zoomToExtent) throws WFGException;
        
	/**
	 * Adds a Layer of business objects to the GISs currently selected view.
	 *
	 * @deprecated use the other {@link #addBusinessObjectLayer(BusinessObjectContext, WFGisLayerConfiguration, TableModel, int, int, int[], boolean)}
	 */
    @Deprecated
	public default WFGisLayer addBusinessObjectLayer(BusinessObjectContext boCtx, String layerName, TableModel table, 
	        int rwColumn, int hwColumn, int labelColumn, int[] keyColumns, boolean zoomToExtent) throws WFGException {
        // The layer name becomes the title and the label column moves into the configuration. The
        // SRID is the default one.
        WFGisLayerConfiguration config = createLayerConfiguration().setTitle(layerName).setLabelColumn(labelColumn);
        // Two int column arguments select the rw/hw coordinate overload.
        return addBusinessObjectLayer(boCtx, config, table, rwColumn, hwColumn, keyColumns, zoomToExtent);
	}
    
    /**
     * Adds a Layer of business objects (containing rw/hw coordinate columns) to the GISs currently selected view.
     *
     * @param context the businessObject-context
     * @param config the layer configuration, providing the SRID
     * @param table the table Model
     * @param rwColumn the column containing east coordinate information (either a {@link FeatureValueSource} or is an instance of type {@link Double})
     * @param hwColumn the column containing north coordinate information (either a {@link FeatureValueSource} or is an instance of type {@link Double})
     * @param keyColumns the columns of the businessObject-key of the businessObject-layer
     *
     * @return the feature layer inserted into the present Gis view
     */
    public WFGisLayer addBusinessObjectLayer(BusinessObjectContext context, WFGisLayerConfiguration config,
	        TableModel table, int rwColumn, int hwColumn, int[] keyColumns, boolean zoomToExtent) throws WFGException;
    
    /**
     * Takes a layer handle as returned by one of the addBusinessObjectLayer methods.
     */
    public void removeBusinessObjectLayer(WFGisLayer handle) throws WFGException;

	/**
	 * Edits a Layer of business objects within the GISs currently selected view.
	 *
	 * @deprecated use the other {@link #editBusinessObjectLayer(BusinessObjectContext, WFGisLayerConfiguration, TableModel, int, int, int[], boolean, Action[])}
	 */
    @Deprecated
	public default void editBusinessObjectLayer(BusinessObjectContext context, String layerName, TableModel newModel, int rwColumn, int hwColumn, int labelColumn,
			int[] keyColumns, boolean zoomToExtent, Action[] postEditActions) throws WFGException {
        // The layer name and label column go into a default-SRID configuration, as in the
        // deprecated add overloads.
        WFGisLayerConfiguration config = createLayerConfiguration().setTitle(layerName).setLabelColumn(labelColumn);
        editBusinessObjectLayer(context, config, newModel, rwColumn, hwColumn, keyColumns, zoomToExtent, postEditActions);
    }

	/**
	 * Edits a Layer of business objects within the GISs currently selected view.
	 *
	 * @param context the businessObject-context
	 * @param newModel the new table model
	 * @param rwColumn the column containing east coordinate information (either a {@link FeatureValueSource} or is an instance of type {@link Double})
     * @param hwColumn the column containing north coordinate information (either a {@link FeatureValueSource} or is an instance of type {@link Double})
	 * @param keyColumns the columns of the businessObject-key of the businessObject-layer
	 * @param postEditActions Actions to be executed when the layer is finished editing.
	 */
    public void editBusinessObjectLayer(BusinessObjectContext context, WFGisLayerConfiguration config, TableModel newModel, int rwColumn, int hwColumn,
			int[] keyColumns, boolean zoomToExtent, Action[] postEditActions) throws WFGException;
}
