/*
 * Stand-in for the GIS program (host) behind wfg.api: its WFGSystem, holding one GIS window, one
 * selector system and relation services over the GIS layers. The real program is outside this
 * code base.
 */
package xcnf.stubs.gis;

import wfg.api.WFGSystem;
import wfg.api.WFGeometryRelationService;

public class GisSystem implements WFGSystem {

  private final Gis gis = new Gis();
  private final GisSelectorSystem selectorSystem = new GisSelectorSystem(gis);

  @Override
  public Gis getGis() {
    return gis;
  }

  @Override
  public GisSelectorSystem getSelectorSystem() {
    return selectorSystem;
  }

  /**
   * The stand-in has one spatial store, the layers of its map, so every id names the same one.
   */
  @Override
  public WFGeometryRelationService getGeometryRelationService(String relServiceId) {
    return new GisRelationService(gis);
  }
}
