/*
 * Builds a JavaHelp help set from a resource next to XCNFJavaHelp and shows it in a JHelp viewer
 * inside a JFrame; if the help set cannot be built, it reports the error and returns without
 * opening a window.
 */
import java.net.URL;

import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.help.JHelp;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

import xcnf.jh.XCNFJavaHelp;

/**
 * This class shows the minimal effort to use JavaHelp and display the
 * information in a <code>JFrame</code>
 * 
 */
public final class XCNFJavaHelpDemo {
  public static void main(String[] args) {
    JHelp helpViewer = null;

    try {
      // Class-relative lookup resolves the name inside the xcnf/jh package, so xdev.hs must sit
      // there on the classpath.
      URL url = XCNFJavaHelp.class.getResource("xdev.hs");
      HelpSet helpSet = new HelpSet(null, url);
      helpViewer = new JHelp(helpSet);
    } catch (HelpSetException exc) {
      System.err.println("API Help Set not found");
      exc.printStackTrace();
      return;
    }
    JFrame frame = new JFrame();
    frame.setSize(500, 500);
    frame.getContentPane().add(helpViewer);
    frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    // pack sizes the frame from preferred sizes, replacing the earlier 500 by 500 size.
    frame.pack();
    frame.setVisible(true);

  }
}
