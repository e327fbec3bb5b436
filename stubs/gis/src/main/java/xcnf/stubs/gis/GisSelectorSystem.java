/*
 * Stand-in for the GIS program (host) behind wfg.api: its selector system (WFGSelectorSystem).
 * The selectors are the layers of the map: calling one gives the features selected in that layer
 * as the result, which goes to the result listeners; the actions they add are offered as buttons
 * beside the result. The real program is outside this code base.
 */
package xcnf.stubs.gis;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import wfg.api.WFGFeatureTableModel;
import wfg.api.WFGSelectorResult;
import wfg.api.WFGSelectorSystem;
import wfg.api.WFGisLayer;

public class GisSelectorSystem implements WFGSelectorSystem {

  private final Gis gis;
  private final List<ResultListener> listeners = new ArrayList<>();
  private final JComboBox<String> selectors = new JComboBox<>();
  private final JTable resultTable = new JTable();
  private final JPanel actions = new JPanel();
  private JPanel panel;
  private JDialog dialog;

  GisSelectorSystem(Gis gis) {
    this.gis = gis;
  }

  @Override
  public Component getComponent() {
    if (panel == null) {
      panel = new JPanel(new BorderLayout());
      JPanel top = new JPanel();
      JButton call = new JButton("Ausf\u00fchren");
      call.addActionListener(e -> callSelector((String) selectors.getSelectedItem()));
      top.add(selectors);
      top.add(call);
      panel.add(top, BorderLayout.NORTH);
      panel.add(new JScrollPane(resultTable));
      panel.add(actions, BorderLayout.SOUTH);
    }
    return panel;
  }

  @Override
  public void show(Window parent) {
    if (GraphicsEnvironment.isHeadless()) {
      return;
    }
    if (dialog == null) {
      dialog = new JDialog(parent, "Selektoren");
      dialog.add(getComponent());
      dialog.setSize(600, 350);
      dialog.setLocationRelativeTo(parent);
    }
    selectors.removeAllItems();
    gis.getSelectedGisView().getAllLayers().forEach(layer -> selectors.addItem(layer.getName()));
    dialog.setVisible(true);
  }

  @Override
  public void hide() {
    if (dialog != null) {
      dialog.setVisible(false);
    }
  }

  @Override
  public boolean isShowing() {
    return dialog != null && dialog.isShowing();
  }

  /** Runs the selector named after a layer; a new result drops the actions offered for the last one. */
  @Override
  public void callSelector(String selectorName) {
    WFGisLayer layer = gis.getSelectedGisView().getAllLayers().stream()
        .filter(l -> l.getName() != null && l.getName().equals(selectorName)).findFirst()
        .orElseThrow(() -> new IllegalArgumentException("Kein Selektor " + selectorName));
    WFGFeatureTableModel table = layer.getSelectionTableModel();
    resultTable.setModel(table);
    actions.removeAll();
    WFGSelectorResult result = new WFGSelectorResult() {
      @Override
      public WFGFeatureTableModel getTableModel() {
        return table;
      }

      @Override
      public String getSelectorName() {
        return selectorName;
      }
    };
    new ArrayList<>(listeners).forEach(listener -> listener.resultChanged(result));
    actions.revalidate();
    actions.repaint();
  }

  @Override
  public void addResultListener(ResultListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeResultListener(ResultListener listener) {
    listeners.remove(listener);
  }

  @Override
  public void removeAllResultListeners() {
    listeners.clear();
  }

  @Override
  public void addResultAction(Action act) {
    actions.add(new JButton(act));
  }
}
