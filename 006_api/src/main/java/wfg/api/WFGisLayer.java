package wfg.api;

import java.awt.Color;

public interface WFGisLayer {
	/**
	 * Symbol shapes used only by the deprecated setSymbol.
	 */
	public enum PointSymbolType {CIRCLE, SQUARE, DIAMOND, TRIANGLE};
	
	public String getName();
	
	/**
	 * @deprecated
	 */
	@Deprecated
	public void setName(String name);
	
	/**
	 * Tags are string key/value pairs attached to the layer.
	 */
	public String getTag(String key);

	public void addTag(String key, String value);
	
	/**
	 * Gives table access to the layer's selected features.
	 */
	public WFGFeatureTableModel getSelectionTableModel();
	
	/**
	 * Konfiguriert das Aussehen der Darstellung von Punkten über diesen Layer.
	 * Nur bei Layern mit Punkten.
	 * @deprecated siehe {@link #applyLayerTemplate(String)}
	 */
	@Deprecated
	public void setSymbol(PointSymbolType type, int sizeinPx, Color color); 
	
	/**
	 * Uebergibt die Eintraege der Layervorlage 'name'.
	 * Moegliche Eintraege sind z.B. "#ATTRIBUTE1";"#ATTRIBUTE2";... und
	 *                               "#SYMBOLTYPE=CIRCLE";"#SYMBOLSIZE=10";"#SYMBOLCOLOR=ff00ff"
	 *                               
	 * Alternativ kann auch die Konfiguration {@link #setAttributeVisible(String, boolean)} 
	 * und {@link #setSymbol(PointSymbolType, int, Color)} gesetzt werden. Dies kann zu Inkonsitenzen
	 * fuehren.
	 * @param name Name der Layervorlage
	 */
	public void applyLayerTemplate(String name);
	
	public void setAttributeVisible(String attr, boolean isVisible);
	
	public int getSrid();
	
}
