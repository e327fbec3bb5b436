/*
 * Stand-in for the GIS program (host) behind wfg.api: a layer (WFGisLayer) over the caller's table
 * of features, each feature a row whose geometry is a point from the east/north columns or the
 * JTS geometry in the geometry column. The real program is outside this code base.
 */
package xcnf.stubs.gis;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;

import wfg.api.WFGFeatureTableModel;
import wfg.api.WFGisLayer;
import wfg.api.WFGisLayerConfiguration;

public class GisLayer implements WFGisLayer {

  private static final GeometryFactory FACTORY = new GeometryFactory();

  private final WFGisLayerConfiguration config;
  final TableModel data;
  private final int eastCol;
  private final int northCol;
  private final int geomCol;
  private String name;
  private final Map<String, String> tags = new HashMap<>();
  private final ListSelectionModel selection = new DefaultListSelectionModel();

  GisLayer(WFGisLayerConfiguration config, TableModel data, int eastCol, int northCol, int geomCol) {
    this.config = config;
    this.data = data;
    this.eastCol = eastCol;
    this.northCol = northCol;
    this.geomCol = geomCol;
    this.name = config.getTitle();
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  @Deprecated
  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String getTag(String key) {
    return tags.get(key);
  }

  @Override
  public void addTag(String key, String value) {
    tags.put(key, value);
  }

  /** The selected features (rows of the layer's table); the window's feature table shares it. */
  public ListSelectionModel getSelectionModel() {
    return selection;
  }

  /** A snapshot of the selected features with all columns of the layer's table, in their order. */
  @Override
  public WFGFeatureTableModel getSelectionTableModel() {
    int[] rows = IntStream.range(0, data.getRowCount()).filter(selection::isSelectedIndex).toArray();
    return new FeatureTable(rows);
  }

  @Override
  @Deprecated
  public void setSymbol(PointSymbolType type, int sizeinPx, Color color) {
    throw new UnsupportedOperationException("The GIS stand-in draws no symbols.");
  }

  @Override
  public void applyLayerTemplate(String name) {
    throw new UnsupportedOperationException("The GIS stand-in has no layer templates.");
  }

  @Override
  public void setAttributeVisible(String attr, boolean isVisible) {
    throw new UnsupportedOperationException("The GIS stand-in shows all attributes.");
  }

  @Override
  public int getSrid() {
    return config.getSrid() > 0 ? config.getSrid() : Gis.SRID;
  }

  WFGisLayerConfiguration getConfiguration() {
    return config;
  }

  /** The feature's geometry, or null when its coordinates or geometry are missing. */
  Geometry getGeometry(int row) {
    if (geomCol >= 0) {
      Object value = data.getValueAt(row, geomCol);
      return value instanceof Geometry ? (Geometry) value : null;
    }
    Object east = data.getValueAt(row, eastCol);
    Object north = data.getValueAt(row, northCol);
    if (!(east instanceof Number) || !(north instanceof Number)) {
      return null;
    }
    return FACTORY.createPoint(new Coordinate(((Number) east).doubleValue(), ((Number) north).doubleValue()));
  }

  /** Column of the layer's table by name; the geometry column only when asked for. */
  int findColumn(String columnName, boolean geometryColumns) {
    for (int col = 0; col < data.getColumnCount(); col++) {
      if ((geometryColumns || col != geomCol) && data.getColumnName(col).equals(columnName)) {
        return col;
      }
    }
    return -1;
  }

  @Override
  public String toString() {
    return name;
  }

  /** Feature table over some rows of the layer's table. */
  class FeatureTable extends AbstractTableModel implements WFGFeatureTableModel {

    private static final long serialVersionUID = 1L;
    private final int[] rows;

    FeatureTable(int[] rows) {
      this.rows = rows;
    }

    @Override
    public int getRowCount() {
      return rows.length;
    }

    @Override
    public int getColumnCount() {
      return data.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
      return data.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
      return data.getColumnClass(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
      return data.getValueAt(rows[row], column);
    }

    @Override
    public int findColumn(String columnName, boolean geometryColumns) {
      return GisLayer.this.findColumn(columnName, geometryColumns);
    }

    @Override
    public String getAttributeName(int column) {
      return getColumnName(column);
    }

    @Override
    public String getAttributeDisplayName(int column) {
      return getColumnName(column);
    }

    @Override
    public Object getAttributeValue(int row, String attributeName) {
      int col = findColumn(attributeName, true);
      return col < 0 ? null : getValueAt(row, col);
    }

    @Override
    public Geometry getGeometry(int row) {
      return GisLayer.this.getGeometry(rows[row]);
    }
  }
}
