/*
 * Stand-in for the GIS program (host) behind wfg.api: the geometry relation service
 * (WFGeometryRelationService). Its spatial tables are the layers of the map (table = layer name
 * or layer id, the schema is not used); it tests each feature's geometry against the point with
 * JTS. The real program and its spatial database are outside this code base.
 */
package xcnf.stubs.gis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

import wfg.api.WFGException;
import wfg.api.WFGeometryRelationService;
import wfg.api.WFGisLayer;

class GisRelationService implements WFGeometryRelationService {

  private final Gis gis;

  GisRelationService(Gis gis) {
    this.gis = gis;
  }

  @Override
  public EntityIterator execute(String schema, String table, String geometryColumn, String[] attributes, int srs,
      double x, double y, Operator operator) throws WFGException {
    GisLayer layer = null;
    for (WFGisLayer candidate : gis.getSelectedGisView().getAllLayers()) {
      if (layer == null && (table.equals(candidate.getName()) || table.equals(((GisLayer) candidate).getConfiguration().getLayerId()))) {
        layer = (GisLayer) candidate;
      }
    }
    if (layer == null) {
      throw new WFGException("Keine Tabelle " + table);
    }
    if (srs > 0 && srs != layer.getSrid()) {
      throw new WFGException("Keine Umprojektion von " + layer.getSrid() + " nach " + srs);
    }
    Point point = new GeometryFactory().createPoint(new Coordinate(x, y));
    List<Entity> found = new ArrayList<>();
    for (int row = 0; row < layer.data.getRowCount(); row++) {
      Geometry geometry = layer.getGeometry(row);
      if (geometry != null && matches(geometry, point, operator)) {
        found.add(entity(layer, row, geometry, geometryColumn, attributes));
      }
    }
    Iterator<Entity> it = found.iterator();
    return new EntityIterator() {
      @Override
      public boolean hasNext() {
        return it.hasNext();
      }

      @Override
      public Entity next() {
        return it.next();
      }

      @Override
      public void close() {
      }
    };
  }

  private static boolean matches(Geometry geometry, Point point, Operator operator) {
    switch (operator) {
      case TOUCH:
        return geometry.touches(point);
      case CONTAINS:
        return geometry.contains(point);
      default:
        return geometry.intersects(point);
    }
  }

  /** The feature's geometry stands for the geometry column; without attributes it is the only value. */
  private static Entity entity(GisLayer layer, int row, Geometry geometry, String geometryColumn, String[] attributes) {
    Map<String, Object> byName = new HashMap<>();
    List<Object> values = new ArrayList<>();
    if (attributes == null || attributes.length == 0) {
      values.add(geometry);
    } else {
      for (String attribute : attributes) {
        int col = layer.findColumn(attribute, true);
        Object value = col < 0 ? null : layer.data.getValueAt(row, col);
        values.add(value);
        byName.put(attribute, value);
      }
    }
    if (geometryColumn != null) {
      byName.put(geometryColumn, geometry);
    }
    return new Entity() {
      @Override
      public Iterable<Object> getValues() {
        return values;
      }

      @Override
      public Object getValue(String attribute) {
        return byName.get(attribute);
      }
    };
  }
}
