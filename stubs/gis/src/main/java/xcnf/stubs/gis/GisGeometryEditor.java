/*
 * Stand-in for the GIS program (host) behind wfg.api: the geometry editor (WFGisGeometryEditor).
 * While it runs, the GIS window shows a point bar; a point typed there or taken from a selected
 * feature is handed back to the caller's handler. The real program is outside this code base.
 */
package xcnf.stubs.gis;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;

import wfg.api.WFGis;
import wfg.api.WFGisGeometryEditor;
import wfg.api.WFGisLayer;

public class GisGeometryEditor implements WFGisGeometryEditor {

  private final Gis gis;
  private WFGis.WFGeometryType geometryType = WFGis.WFGeometryType.POINT;
  private Handler handler;

  GisGeometryEditor(Gis gis) {
    this.gis = gis;
  }

  @Override
  public void setGeometryType(WFGis.WFGeometryType geometryType) {
    this.geometryType = geometryType;
  }

  // The GIS client does not call the next six setters; the stand-in ignores them.
  @Override
  public void setShowOnStart(boolean flag) {
  }

  @Override
  public void setEditGeometry(Geometry geom) {
  }

  @Override
  public void setUseDialog(boolean useDialog) {
  }

  @Override
  public void setTitle(String title) {
  }

  @Override
  public void setMessageText(String messageText) {
  }

  @Override
  public void setButtonText(String buttonText) {
  }

  // Snapping needs a drawn map, which the stand-in has not; a point comes from a selected feature instead.
  @Override
  public void setSnappingLayer(WFGisLayer layer) {
  }

  @Override
  public void setSnappingActivated(boolean snappingActivated) {
  }

  @Override
  public void setSnappingRadius(int size, boolean inPixel) {
  }

  @Override
  public void start(Handler handler) {
    if (gis.getEditor() != null) {
      gis.getEditor().cancel();
    }
    this.handler = handler;
    gis.setEditor(this);
  }

  @Override
  public boolean isActive() {
    return handler != null;
  }

  /**
   * Hands the point to the handler; the edit ends when the handler accepts it.
   * @return whether the point was accepted
   */
  public boolean confirm(double x, double y) {
    if (!isActive() || geometryType != WFGis.WFGeometryType.POINT) {
      return false;
    }
    Point point = new GeometryFactory().createPoint(new Coordinate(x, y));
    if (!handler.handleConfirm(point)) {
      return false;
    }
    stop();
    return true;
  }

  @Override
  public void cancel() {
    cancel(false);
  }

  /** Ends the edit if the handler agrees; interactive when the user cancelled in the window. */
  void cancel(boolean interactive) {
    if (isActive() && handler.handleCancel(interactive)) {
      stop();
    }
  }

  private void stop() {
    handler = null;
    gis.setEditor(null);
  }
}
