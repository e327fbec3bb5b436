/*
 * Stand-in for the GIS program (host) behind wfg.api: its map (WFGisView), an ordered list of
 * layers of which some are selected. The real program is outside this code base.
 */
package xcnf.stubs.gis;

import java.util.ArrayList;
import java.util.List;

import wfg.api.WFGisLayer;
import wfg.api.WFGisView;

public class GisView implements WFGisView {

  private final Gis gis;
  private final List<WFGisLayer> layers = new ArrayList<>();
  final List<WFGisLayer> selected = new ArrayList<>();

  GisView(Gis gis) {
    this.gis = gis;
  }

  @Override
  public Gis getGis() {
    return gis;
  }

  /** A new layer becomes the selected one, as the theme just added is the one worked on. */
  @Override
  public void addLayer(WFGisLayer layer, boolean zoom) {
    if (!layers.contains(layer)) {
      layers.add(layer);
    }
    selectLayer(layer);
  }

  @Override
  public void removeLayer(WFGisLayer layer) {
    layers.remove(layer);
    selected.remove(layer);
    gis.refresh();
  }

  /** The stand-in draws no map, so there is no extent to zoom to. */
  @Override
  public void zoom(WFGisLayer... layers) {
  }

  @Override
  public boolean containsLayer(WFGisLayer layer) {
    return layers.contains(layer);
  }

  @Override
  public void selectLayer(WFGisLayer layer) {
    selected.clear();
    if (layers.contains(layer)) {
      selected.add(layer);
    }
    gis.refresh();
  }

  @Override
  public boolean isSelected(WFGisLayer layer) {
    return selected.contains(layer);
  }

  /** In map order. */
  @Override
  public List<WFGisLayer> getSelectedLayers() {
    List<WFGisLayer> result = new ArrayList<>(layers);
    result.retainAll(selected);
    return result;
  }

  @Override
  public List<WFGisLayer> getAllLayers() {
    return new ArrayList<>(layers);
  }
}
