/*
 * Holds the settings for creating a layer as a fluent builder: each setter stores its value and
 * returns this, so calls chain, as in the deprecated createPointLayer and createLayer defaults of
 * WFGis.
 */
package wfg.api;

public class WFGisLayerConfiguration {
	private String layerId;
	private String layerTemplateName;
	
	private int srid;
	
	private String title;
	private int[] labelColumns;
	private int[] hiddenColumns;
	
	public final String getLayerId() {
		return layerId;
	}

	public final WFGisLayerConfiguration setLayerId(String layerId) {
		this.layerId = layerId;
		return this;
	}
	
	public final String getLayerTemplateName() {
		return layerTemplateName;
	}

	public final WFGisLayerConfiguration setLayerTemplateName(String layerTemplateName) {
		this.layerTemplateName = layerTemplateName;
		return this;
	}
	
	public final int getSrid() {
		return srid;
	}

	public final WFGisLayerConfiguration setSrid(int srid) {
		this.srid = srid;
		return this;
	}

	public final String getTitle() {
		return title;
	}

	public final WFGisLayerConfiguration setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * Never returns null: an unset or cleared list yields a fresh empty array, while a set array
	 * is returned as stored.
	 */
	public int[] getLabelColumns() {
		return labelColumns == null ? new int[0] : labelColumns;
	}

	public final WFGisLayerConfiguration setLabelColumns(int... labelColumns) {
		this.labelColumns = labelColumns;
		return this;
	}

	/**
	 * A negative index clears the labels: setLabelColumn(-1) stores null, so getLabelColumns()
	 * gives an empty array, while setLabelColumn(2) stores {2}.
	 */
	public final WFGisLayerConfiguration setLabelColumn(int labelColumn) {
		if(labelColumn < 0) {
			// The cast makes null the varargs array itself, not an element.
			return setLabelColumns((int[]) null);
		}
		else {
			return setLabelColumns(labelColumn);
		}
	}

	public int[] getHiddenColumns() {
		return hiddenColumns == null ? new int[0] : hiddenColumns;
	}

	public final WFGisLayerConfiguration setHiddenColumns(int... hiddenColumns) {
		this.hiddenColumns = hiddenColumns;
		return this;
	}

}
