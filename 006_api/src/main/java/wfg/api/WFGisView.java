package wfg.api;

import java.util.List;

/**
 * A WFGisView represents a GIS map, i.e. it has a collection of layers.
 */
public interface WFGisView {

	/**
	 * @return the owner of this view
	 * @throws WFGException if the owner cannot be provided
	 */
	public WFGis getGis() throws WFGException;

	public void addLayer(WFGisLayer layer, boolean zoom);

	public void removeLayer(WFGisLayer layer);

	/**
	 * Varargs, so one or several layers can be passed in a single call.
	 */
	public void zoom(WFGisLayer... layers);

	public boolean containsLayer(WFGisLayer layer);

	public void selectLayer(WFGisLayer layer);

	public boolean isSelected(WFGisLayer layer);

	public List<WFGisLayer> getSelectedLayers();

	public List<WFGisLayer> getAllLayers();

}
