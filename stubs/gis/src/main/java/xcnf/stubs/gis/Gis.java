/*
 * Stand-in for the GIS program (host) behind wfg.api: the GIS with one map (view) of layers,
 * shown in a Swing window that lists the layers and their features. Without a display (headless)
 * it keeps working as a model, without windows. The real program is outside this code base.
 */
package xcnf.stubs.gis;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

import wfg.api.WFGis;
import wfg.api.WFGisLayerConfiguration;

public class Gis implements WFGis {

  /** The map's spatial reference: ETRS89 / UTM zone 32N. */
  static final int SRID = 25832;

  private final GisView view = new GisView(this);
  private final JMenuBar menuBar = new JMenuBar();
  private GisWindow window;
  private JFrame frame;
  private GisGeometryEditor editor;

  @Override
  public Component getComponent() {
    if (window == null) {
      window = new GisWindow(this);
    }
    return window;
  }

  Window getFrame() {
    return frame;
  }

  @Override
  public void show(Window parent) {
    if (GraphicsEnvironment.isHeadless()) {
      return;
    }
    if (frame == null) {
      frame = new JFrame("GIS");
      frame.setJMenuBar(menuBar);
      frame.add(getComponent());
      frame.setSize(800, 500);
      frame.setLocationRelativeTo(parent);
    }
    frame.setVisible(true);
    frame.toFront();
  }

  @Override
  public void hide() {
    if (frame != null) {
      frame.setVisible(false);
    }
  }

  @Override
  public boolean isShowing() {
    return frame != null && frame.isShowing();
  }

  @Override
  public void addMenuBarExtensions(JMenuBar bar) {
    // Adding a menu to this bar takes it out of the given one.
    while (bar.getMenuCount() > 0) {
      menuBar.add(bar.getMenu(0));
    }
    menuBar.revalidate();
  }

  @Override
  public GisLayer createPointLayer(WFGisLayerConfiguration config, TableModel data, int eastCol, int northCol) {
    return new GisLayer(config, data, eastCol, northCol, -1);
  }

  @Override
  public GisLayer createLayer(WFGisLayerConfiguration config, TableModel data, int geomCol, WFGeometryType geometryType) {
    return new GisLayer(config, data, -1, -1, geomCol);
  }

  @Override
  public GisGeometryEditor createGeometryEditor() {
    return new GisGeometryEditor(this);
  }

  /** The running geometry editor, or null. */
  public GisGeometryEditor getEditor() {
    return editor;
  }

  void setEditor(GisGeometryEditor editor) {
    this.editor = editor;
    if (editor != null && window != null) {
      window.clearPoint();
    }
    refresh();
  }

  @Override
  public GisView getSelectedGisView() {
    return view;
  }

  @Override
  public int getSrid() {
    return SRID;
  }

  @Override
  public GisDialog createDialog() {
    return new GisDialog(this);
  }

  @Override
  public void showMessageDialog(String message, String title, int messageType) {
    if (GraphicsEnvironment.isHeadless()) {
      System.err.println((title == null ? "GIS" : title) + ": " + message);
    } else {
      JOptionPane.showMessageDialog(frame, message, title, messageType);
    }
  }

  /** Brings the window in line with the map's layers, their selection and the editor. */
  void refresh() {
    if (window != null) {
      window.refresh();
    }
  }
}
