/*
 * Stand-in for the GIS program (host) behind wfg.api: a dialog (WFGDialog) on top of the GIS
 * window around the caller's panel. A click on a button inside the panel reaches the handler as
 * handleAction(actionCommand), closing the window as handleClose(). The real program is outside
 * this code base.
 */
package xcnf.stubs.gis;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import wfg.api.WFGDialog;

public class GisDialog implements WFGDialog {

  private final Gis gis;
  private JPanel panel;
  private String title;
  private Dialog.ModalityType modalityType;
  private double x, y, w, h;
  private Handler handler;
  private JDialog dialog;

  GisDialog(Gis gis) {
    this.gis = gis;
  }

  @Override
  public void initDialog(JPanel panel, String title, Dialog.ModalityType modalityType) {
    this.panel = panel;
    this.title = title;
    this.modalityType = modalityType;
    forwardButtons(panel);
  }

  /**
   * Values from 0 to 1 place the dialog relative to the GIS window (0 left/top, 1 right/bottom),
   * larger ones are screen pixels; w and h are added as left and top margins.
   */
  @Override
  public void initPosition(double x, double y, double w, double h) {
    this.x = x;
    this.y = y;
    this.w = w;
    this.h = h;
  }

  @Override
  public void start(Handler handler) {
    this.handler = handler;
    if (GraphicsEnvironment.isHeadless()) {
      return;
    }
    dialog = new JDialog(gis.getFrame(), title, modalityType);
    dialog.setAlwaysOnTop(true);
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent event) {
        if (GisDialog.this.handler != null) {
          GisDialog.this.handler.handleClose();
        }
      }
    });
    dialog.add(panel);
    dialog.pack();
    Rectangle area = gis.getFrame() != null ? gis.getFrame().getBounds()
        : GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    dialog.setLocation(place(x, area.x, area.width - dialog.getWidth()) + (int) w,
        place(y, area.y, area.height - dialog.getHeight()) + (int) h);
    dialog.setVisible(true);
  }

  private static int place(double value, int origin, int room) {
    return value <= 1 ? origin + (int) (value * room) : (int) value;
  }

  @Override
  public void stop() {
    handler = null;
    if (dialog != null) {
      dialog.dispose();
      dialog = null;
    }
  }

  private void forwardButtons(Container container) {
    for (Component comp : container.getComponents()) {
      if (comp instanceof AbstractButton) {
        ((AbstractButton) comp).addActionListener(e -> {
          if (handler != null) {
            handler.handleAction(e.getActionCommand());
          }
        });
      } else if (comp instanceof Container) {
        forwardButtons((Container) comp);
      }
    }
  }
}
