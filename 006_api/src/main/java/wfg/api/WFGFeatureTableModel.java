package wfg.api;

import javax.swing.table.TableModel;

import org.locationtech.jts.geom.Geometry;

/**
 * The WFGFeatureTableModel provides table-based access to a collection of
 * features (geometries with a set of attributes). It is based on the
 * javax.swing.table.TableModel interface.
 */
public interface WFGFeatureTableModel extends TableModel {

	public int findColumn(String columnName, boolean geometryColumns);

	public String getAttributeName(int column);
	
	public String getAttributeDisplayName(int column);
	
	/**
	 * Looks a value up by attribute name instead of column index, so callers need not know the
	 * column order.
	 */
	public Object getAttributeValue(int row, String attributeName);
	
	public Geometry getGeometry(int row);
	
}
