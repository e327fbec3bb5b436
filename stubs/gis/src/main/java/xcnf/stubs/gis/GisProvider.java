/*
 * Stand-in for the GIS program (host) behind wfg.api: the WFGProvider that 003_c4x gets through
 * WFGProvider.instantiate. Start it with -Dwfg.providerClass=xcnf.stubs.gis.GisProvider.
 * The real GIS program is outside this code base.
 */
package xcnf.stubs.gis;

import java.awt.Component;

import wfg.api.WFGProvider;
import wfg.api.WFGSystem;

public class GisProvider implements WFGProvider {

  /** The stand-in keeps no files, so it needs no work directory. */
  @Override
  public void setWorkDir(String workDir) {
  }

  @Override
  public WFGSystem create(Component parent) {
    return new GisSystem();
  }
}
