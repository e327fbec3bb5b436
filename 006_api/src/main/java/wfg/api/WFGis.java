package wfg.api;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JMenuBar;
import javax.swing.table.TableModel;

public interface WFGis {
	
	/**
	 * Geometry types accepted by createLayer and by WFGisGeometryEditor.setGeometryType.
	 */
	public enum WFGeometryType {
		POINT,
		LINESTRING,
		POLYGON,
		MULTIPOINT,
		MULTILINESTRING,
		MULTIPOLYGON
	}

	// enthaelt den eigentlichen Inhalt des WFG Systems
	public Component getComponent();
	
	/**
	 * Macht die Komponente sichtbar.
	 */
	public void show(Window parent);

	/**
	 * Macht die Komponente unsichtbar.
	 */
	public void hide();

	/**
	 * Teilt mit, ob die Komponente sichtbar ist.
	 * 
	 * @return <code>true</code>, wenn die Komponente sichtbar ist; sonst <code>false</code>.
	 */
	public boolean isShowing();
	
	// methods for GIS menu extension
	public void addMenuBarExtensions(JMenuBar bar);
	
	// methods for creating new WfgisLayers, e.g. from the Selector
	/**
	 * @deprecated consider {@link #createPointLayer(WFGisLayerConfiguration, javax.swing.table.TableModel, int, int)}.
	 */
	@Deprecated
	public default WFGisLayer createPointLayer(String title, TableModel data, int eastCol, int northCol, int... labelCols) throws WFGException {
		// Only the title and label columns are carried over. Layer id, template name, hidden
		// columns and srid keep their defaults: null, an empty array and 0.
		WFGisLayerConfiguration config = new WFGisLayerConfiguration()
								.setTitle(title)
								.setLabelColumns(labelCols);
		return createPointLayer(config, data, eastCol, northCol);
	}
	
	public WFGisLayer createPointLayer(WFGisLayerConfiguration config, TableModel data, int eastCol, int northCol) throws WFGException;
	
	/**
	 * @deprecated consider {@link #createLayer(WFGisLayerConfiguration, javax.swing.table.TableModel, int, WFGeometryType)}.
	 */
	@Deprecated
	public default WFGisLayer createLayer(String title, TableModel data, int geomCol, WFGeometryType geometryType, int... labelCols) throws WFGException {
		// Same mapping as the deprecated createPointLayer. Only the title and label columns reach
		// the configuration.
		WFGisLayerConfiguration config = new WFGisLayerConfiguration()
								.setTitle(title)
								.setLabelColumns(labelCols);
		return createLayer(config, data, geomCol, geometryType);
	}
	
	public WFGisLayer createLayer(WFGisLayerConfiguration config, TableModel data, int geomCol, WFGeometryType geometryType) throws WFGException;

	public WFGisGeometryEditor createGeometryEditor() throws WFGException;

	/**
	 * @return the selected {@link WFGisView}, it may contain layers ({@link WFGisView#getAllLayers()} or {@link WFGisView#getSelectedLayers()}). May be <code>null</code>.
	 */
	public WFGisView getSelectedGisView();
	
	/**
	 * @return the SRID of the map
	 */
	public int getSrid();

	/**
	 * create a dialog in WFG with a "always-on-top"
	 * @return the new dialog
	 */
	public WFGDialog createDialog();

	public void showMessageDialog(String message, String title, int messageType);
}
