/*
 * Stand-in for the GIS program (host) behind wfg.api: the content of its window. Left the map's
 * layers (selectable), right the features of the first selected layer (selectable), below the
 * point bar of a running geometry editor. The real program is outside this code base.
 */
package xcnf.stubs.gis;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.locationtech.jts.geom.Geometry;

import wfg.api.WFGisLayer;

class GisWindow extends JPanel {

  private static final long serialVersionUID = 1L;

  private final Gis gis;
  private final DefaultListModel<WFGisLayer> layerModel = new DefaultListModel<>();
  private final JList<WFGisLayer> layerList = new JList<>(layerModel);
  private final JTable featureTable = new JTable();
  private final JPanel pointBar = new JPanel();
  private final JTextField east = new JTextField(10);
  private final JTextField north = new JTextField(10);
  private final ListSelectionListener takePoint = this::takePoint;
  private GisLayer shown;
  private boolean updating;

  GisWindow(Gis gis) {
    super(new BorderLayout());
    this.gis = gis;
    featureTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(layerList), new JScrollPane(featureTable)));
    layerList.addListSelectionListener(e -> {
      if (!updating && !e.getValueIsAdjusting()) {
        gis.getSelectedGisView().selected.clear();
        gis.getSelectedGisView().selected.addAll(layerList.getSelectedValuesList());
        showLayer();
      }
    });
    JButton pointOk = new JButton("\u00dcbernehmen");
    JButton cancel = new JButton("Abbrechen");
    pointBar.add(new JLabel("Punkt erfassen:"));
    pointBar.add(new JLabel("Rechtswert"));
    pointBar.add(east);
    pointBar.add(new JLabel("Hochwert"));
    pointBar.add(north);
    pointBar.add(pointOk);
    pointBar.add(cancel);
    add(pointBar, BorderLayout.SOUTH);
    pointOk.addActionListener(e -> confirmPoint());
    cancel.addActionListener(e -> gis.getEditor().cancel(true));
    refresh();
  }

  void refresh() {
    GisView view = gis.getSelectedGisView();
    updating = true;
    try {
      layerModel.clear();
      view.getAllLayers().forEach(layerModel::addElement);
      layerList.setSelectedIndices(view.getSelectedLayers().stream().mapToInt(layerModel::indexOf).toArray());
    } finally {
      updating = false;
    }
    showLayer();
    pointBar.setVisible(gis.getEditor() != null);
  }

  /** Shows the features of the first selected layer, with its selection and without its hidden columns. */
  private void showLayer() {
    WFGisLayer first = layerList.getSelectedValue();
    GisLayer layer = first instanceof GisLayer ? (GisLayer) first : null;
    if (layer == shown) {
      return;
    }
    shown = layer;
    // A new table model clears the table's selection, so the layer's selection is set after it.
    featureTable.setSelectionModel(new DefaultListSelectionModel());
    featureTable.setModel(layer == null ? new DefaultTableModel() : layer.data);
    if (layer != null) {
      featureTable.setSelectionModel(layer.getSelectionModel());
      layer.getSelectionModel().removeListSelectionListener(takePoint);
      layer.getSelectionModel().addListSelectionListener(takePoint);
      int[] hidden = layer.getConfiguration().getHiddenColumns();
      for (int i = featureTable.getColumnCount() - 1; i >= 0; i--) {
        TableColumn column = featureTable.getColumnModel().getColumn(i);
        if (Arrays.stream(hidden).anyMatch(h -> h == column.getModelIndex())) {
          featureTable.removeColumn(column);
        }
      }
    }
  }

  /** While a point is edited, a feature selected in the shown layer gives the point. */
  private void takePoint(ListSelectionEvent event) {
    if (gis.getEditor() != null && shown != null && !event.getValueIsAdjusting()) {
      int row = shown.getSelectionModel().getLeadSelectionIndex();
      if (row >= 0 && row < shown.data.getRowCount()) {
        setPoint(shown.getGeometry(row));
      }
    }
  }

  /** A new capture starts with an empty point. */
  void clearPoint() {
    east.setText("");
    north.setText("");
  }

  private void setPoint(Geometry geometry) {
    if (geometry != null && !geometry.isEmpty()) {
      east.setText(String.valueOf(geometry.getCentroid().getX()));
      north.setText(String.valueOf(geometry.getCentroid().getY()));
    }
  }

  private void confirmPoint() {
    try {
      double x = Double.parseDouble(east.getText().trim().replace(',', '.'));
      double y = Double.parseDouble(north.getText().trim().replace(',', '.'));
      if (gis.getEditor().confirm(x, y)) {
        return;
      }
    } catch (NumberFormatException exc) {
      // not a number: the edit stays open
    }
    Toolkit.getDefaultToolkit().beep();
  }
}
