package de.fendedor.iitb.imt.c4x.example;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import de.fendedor.iitb.imt.c4x.AbstractSelectorClient;
import de.fendedor.iitb.imt.c4x.BusinessObjectViewPanelGISHelper;
import de.fendedor.iitb.imt.c4x.AbstractGisClient;
import de.fendedor.iitb.imt.c4x.WFGClient;
import wfg.api.WFGException;
import wfg.api.WFGProvider;
import wfg.api.WFGisView;
import xcnf.core.Global;
import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.view.ViewCreator;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.SimpleViewPanel;

/**
 * Example of the GIS client: couples the views of 300-c4x-example.sql with the GIS that
 * -Dwfg.providerClass names (the stand-in xcnf.stubs.gis.GisProvider), logged in as
 * -Dxcnf.user/-Dxcnf.password (default app_user) through the sign-in service (-Dxcnf.auth.wsdl).
 * <ul>
 * <li>"Messstellen": the context menu shows all or the selected rows as a map layer and captures a
 * point for the selected rows ("Erfasse in Karte..."); save writes it.</li>
 * <li>"Proben": the site of a sample (column Messstelle) is picked in the map.</li>
 * <li>"Selektoren": a selector (a map layer) gives its selected features; then "Kopieren" copies
 * them as view data, "Als View \u00f6ffnen" opens the sites of their keys.</li>
 * </ul>
 */
public final class C4xExample {

  private final ViewContext context;
  private final ExampleGisClient gisClient;
  private final JLabel status = new JLabel(" ");
  private JFrame frame;

  private C4xExample(ViewContext context, ExampleGisClient gisClient) {
    this.context = context;
    this.gisClient = gisClient;
  }

  public static void main(String[] args) throws Exception {
    WFGProvider provider = WFGProvider.instantiate(C4xExample.class.getClassLoader());
    ViewContext context = XLogin.doLogin(0, System.getProperty("xcnf.user", "app_user"), System.getProperty("xcnf.password", "CHANGE_ME"));
    if (context == null) {
      System.err.println("Anmeldung fehlgeschlagen");
      System.exit(1);
    }
    Global.setViewContext(context);
    ExampleGisClient gisClient = new ExampleGisClient(context);
    C4xExample example = new C4xExample(context, gisClient);
    WFGClient.initApp(provider, example.new SelectorClient(), gisClient, null);
    SwingUtilities.invokeLater(example::show);
  }

  private void show() {
    frame = new JFrame("C4X-Beispiel");
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    JDesktopPane desktop = new JDesktopPane();
    XcnfInternalFrame.setDesktop(desktop);
    Global.setMainFrame(frame);
    JToolBar tools = new JToolBar();
    tools.add(button("Messstellen", () -> openMessstellen()));
    tools.add(button("Proben", () -> open("C4X_PROBE")));
    tools.add(button("Karte", () -> gisClient.show(frame)));
    tools.add(button("Selektoren", () -> WFGClient.getSelectorClient(frame).show(frame)));
    frame.add(tools, BorderLayout.NORTH);
    frame.add(desktop);
    frame.add(status, BorderLayout.SOUTH);
    frame.setSize(900, 600);
    frame.setVisible(true);
  }

  private interface Job {
    void run() throws Exception;
  }

  private static JButton button(String label, Job job) {
    JButton button = new JButton(label);
    button.addActionListener(event -> {
      try {
        job.run();
      } catch (Exception failure) {
        WFGClient.handleError(failure);
      }
    });
    return button;
  }

  private ViewFrame open(String viewName) {
    ViewFrame viewFrame = ViewFrameGenerator.generator(context).viewName(viewName).generateViewFrame();
    viewFrame.setVisible(true);
    return viewFrame;
  }

  /** The sites, with the point capture of the GIS helper in the context menu. */
  private void openMessstellen() {
    ViewFrame viewFrame = open("C4X_MESSSTELLE");
    SimpleViewPanel panel = (SimpleViewPanel) viewFrame.getViewPanel();
    ViewModel model = panel.getViewModel();
    BusinessObjectViewPanelGISHelper helper = new BusinessObjectViewPanelGISHelper(panel);
    helper.setKeyColumns(model.getKeyIndizes());
    helper.setEastColumn(model.findColumn("RW"));
    helper.setNorthColumn(model.findColumn("HW"));
    helper.setLabelColumn(model.findColumn("NAME"));
    panel.getContextMenu().add(helper.getEditSelectionInGISAction());
  }

  /** Offers the actions on the features of a selector's result. */
  private final class SelectorClient extends AbstractSelectorClient {

    @Override
    public List<AbstractResultAction> getResultActions() {
      return List.of(new ResultAction("Kopieren") {
        private static final long serialVersionUID = 1L;

        @Override
        void perform() throws WFGException {
          copySelection(getResult().getSelectorName());
        }
      }, new ResultAction("Als View \u00f6ffnen") {
        private static final long serialVersionUID = 1L;

        @Override
        void perform() throws WFGException {
          gisClient.openBusinessObjectFor(context, new ViewCreator(), null, true, new String[] { "ID" }, "C4X_MESSSTELLE", null, null);
        }
      });
    }

    private abstract class ResultAction extends AbstractResultAction {
      private static final long serialVersionUID = 1L;

      ResultAction(String name) {
        super(name);
      }

      abstract void perform() throws WFGException;

      @Override
      public boolean isApplicable() {
        return getResult() != null && getResult().getTableModel().getRowCount() > 0;
      }

      @Override
      public void actionPerformed(java.awt.event.ActionEvent event) {
        try {
          perform();
        } catch (WFGException failure) {
          WFGClient.handleError(failure);
        }
      }
    }
  }

  /** Puts the features the selector shows on the clipboard as view data, through the GIS client. */
  private void copySelection(String selectorName) throws WFGException {
    List<CopyBuffer> buffers = gisClient.copySelection(selectorName);
    if (buffers == null) {
      return;
    }
    StringBuilder copied = new StringBuilder("Kopiert:");
    for (CopyBuffer buffer : buffers) {
      copied.append(' ').append(buffer.getTag()).append(" (").append(buffer.getModel().getRowCount()).append(" Zeilen)");
    }
    status.setText(copied.toString());
  }

  /** The GIS client of the example, whose host part copies the map selection through the client's clipboard export. */
  private static final class ExampleGisClient extends AbstractGisClient {

    ExampleGisClient(ViewContext context) {
      super(context);
    }

    @Override
    public JMenuBar getMenuBarExtensions() {
      return null;
    }

    /**
     * Selects the layer of the selector (the first of its name), as the host does for a selector's result, and copies
     * the features selected in it; returns the buffers put on the clipboard, null when there was nothing to copy (the
     * user was told).
     */
    List<CopyBuffer> copySelection(String selectorName) throws WFGException {
      WFGisView view = getGis().getSelectedGisView();
      view.getAllLayers().stream().filter(layer -> selectorName.equals(layer.getName())).findFirst().ifPresent(view::selectLayer);
      List<CopyBuffer> buffers = getCopyBufferListFor(null, true);
      if (buffers != null) {
        exportToClipboard(buffers);
      }
      return buffers;
    }
  }
}
