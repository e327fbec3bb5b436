package xcnf.jh;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;

import javax.help.HelpSet;

import org.junit.jupiter.api.Test;

class XCNFJavaHelpTest {

  @Test
  void helpSetLoadsAndItsHomeIdResolvesToATopic() throws Exception {
    HelpSet helpSet = new HelpSet(null, XCNFJavaHelp.class.getResource("xdev.hs"));
    URL home = helpSet.getCombinedMap().getURLFromID(helpSet.getHomeID());
    assertNotNull(home);
    assertTrue(new String(home.openStream().readAllBytes()).contains("XCNF-Developer"));
    assertNotNull(helpSet.getNavigatorView("TOC"));
  }
}
