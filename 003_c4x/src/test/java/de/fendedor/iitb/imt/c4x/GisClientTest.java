/*
 * Drives the map side of the views end to end: before each test the example data is set up in an
 * in-memory H2 database, view panels are generated from it, and the map actions, copy buffers,
 * point capture and map-based LOV editing are run against the Gis read from WFGClient. The map
 * client, the Gis and the main frame are created once and shared by every test, so the map must be
 * emptied after each test. Otherwise showSites would read an earlier test's layer at index 0.
 * Swing state is read and changed through invokeAndWait or invokeLater, so that it is touched on
 * the event thread.
 */
package de.fendedor.iitb.imt.c4x;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import wfg.api.WFGFeatureTableModel;
import wfg.api.WFGisLayer;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.db.DatabaseSetup;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.ViewCreator;
import xcnf.core.view.ViewParameter;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewPanelGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.stubs.gis.Gis;
import xcnf.stubs.gis.GisLayer;
import xcnf.stubs.gis.GisProvider;

/**
 * The GIS jobs on the example views (300-c4x-example.sql, in-memory H2) against the GIS stand-in.
 * Needs a display: c4x brings the main frame to the front after a point, the LOV is a dialog.
 */
class GisClientTest {

  /**
   * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection closes,
   * so the data set up in setUpDatabase is still there when the views open their own connections.
   */
  private static final String URL = "jdbc:h2:mem:c4x" + DatabaseSetup.SETTINGS + ";DB_CLOSE_DELAY=-1";

  private static SimpleGisClient gisClient;
  private static Gis gis;
  private ViewContext context;

  @BeforeAll
  static void coupleGis() throws Exception {
    gisClient = new SimpleGisClient(null);
    WFGClient.initApp(new GisProvider(), new AbstractSelectorClient() {
      @Override
      public List<AbstractResultAction> getResultActions() {
        return null;
      }
    }, gisClient, null);
    // Must run after initApp, which is where the GisProvider is handed over; the cast gives the
    // tests the selected map view and the point editor.
    gis = (Gis) WFGClient.getGisClient(null).getGis();
    // Set once for all tests, so that code bringing the main frame to the front always finds one.
    Global.setMainFrame(new JFrame());
  }

  @BeforeEach
  void setUpDatabase() throws Exception {
    // Runs before every test against the same named database, which the URL's close delay keeps
    // open between tests.
    DatabaseSetup.setup(URL, "sa", "");
    context = new ViewContext(new XCNFDataSource(URL, "sa", ""), Map.of());
  }

  @AfterEach
  void clearMap() {
    // Removes every layer from the shared map view; capturedPointIsWrittenIntoTheSelectedRows
    // asserts an empty map, and showSites takes the layer at index 0.
    gis.getSelectedGisView().getAllLayers().forEach(gis.getSelectedGisView()::removeLayer);
    context.destroy();
  }

  private SimpleViewPanel panel(String viewName) {
    // The panel must be initialised before it is started; the cast assumes the named view
    // generates a SimpleViewPanel.
    ViewPanel panel = ViewPanelGenerator.generator(context).viewName(viewName).generateViewPanel();
    panel.init();
    panel.start();
    return (SimpleViewPanel) panel;
  }

  /** "Alle in Karte zeigen..." of the sites: the layer, with its features selected at rows. */
  private GisLayer showSites(int... rows) {
    ((GisViewPanel) panel("C4X_MESSSTELLE")).getShowAllInGISAction().actionPerformed(null);
    // Index 0 is the layer just added only because clearMap emptied the map after the previous
    // test.
    GisLayer layer = (GisLayer) gis.getSelectedGisView().getAllLayers().get(0);
    // Each row gets its own one-row interval, so the rows need not be adjacent: showSites(0, 2)
    // selects rows 0 and 2 but not row 1.
    for (int row : rows) {
      layer.getSelectionModel().addSelectionInterval(row, row);
    }
    return layer;
  }

  /**
   * Copies the model row by row into nested arrays, so assertArrayEquals can compare cell by cell;
   * a 1-row, 4-column model gives one inner array of four values.
   */
  private static Object[][] valuesOf(TableModel model) {
    return IntStream.range(0, model.getRowCount())
        .mapToObj(row -> IntStream.range(0, model.getColumnCount()).mapToObj(column -> model.getValueAt(row, column)).toArray())
        .toArray(Object[][]::new);
  }

  @Test
  void rowsWithCoordinatesBecomeALayerTaggedWithTheirView() {
    GisLayer layer = showSites(0, 1, 2, 3);

    assertEquals("Messstellen", layer.getName());
    assertEquals("MST", layer.getTag("XCNF_VIEW_TAG"));
    assertEquals("C4X_MESSSTELLE", layer.getTag("XCNF_VIEW_NAME"));
    // The tags hold space-terminated lists: the database column names, and the key as column
    // indexes, here only index 0 (ID).
    assertEquals("ID NAME RW HW ", layer.getTag("XCNF_VIEW_COLS"));
    assertEquals("0 ", layer.getTag("XCNF_VIEW_KEY"));
    WFGFeatureTableModel features = layer.getSelectionTableModel();
    // The features show the column labels, while XCNF_VIEW_COLS keeps the database names.
    assertEquals(List.of("Nr.", "Name", "Rechtswert", "Hochwert"),
        IntStream.range(0, features.getColumnCount()).mapToObj(features::getColumnName).toList());
    // site 5 has no coordinates
    assertEquals(4, features.getRowCount());
    // Row 2 of the features is site ID 3, the third site with coordinates.
    assertEquals(3, features.getValueAt(2, 0));
  }

  @Test
  void mapSelectionCopiesAsViewData() throws Exception {
    showSites(1);

    // Only row 1 (site 2) is selected, so the one buffer holds just that row, with database column
    // names rather than labels.
    List<CopyBuffer> buffers = gisClient.getCopyBufferListFor(null, true);

    assertEquals(1, buffers.size());
    assertEquals("MST", buffers.get(0).getTag());
    TableModel copied = buffers.get(0).getModel();
    assertEquals(List.of("ID", "NAME", "RW", "HW"), IntStream.range(0, copied.getColumnCount()).mapToObj(copied::getColumnName).toList());
    assertArrayEquals(new Object[][] { { 2, "Alb Ettlingen", 459600.0, 5420900.0 } }, valuesOf(copied));
  }

  @Test
  void selectedFeaturesOpenTheViewOfTheirKeys() throws Exception {
    showSites(0, 2);
    List<ViewParameter> parameters = new ArrayList<>();
    List<ViewFrame> frames = new ArrayList<>();
    ViewCreator creator = new ViewCreator() {
      @Override
      public ViewFrame createViewFrame(ViewContext viewContext, ViewParameter parameter) {
        // Records each parameter and frame; the first frame is returned and inspected below.
        parameters.add(parameter);
        frames.add(super.createViewFrame(viewContext, parameter));
        return frames.get(0);
      }
    };

    gisClient.openBusinessObjectFor(context, creator, null, true, new String[] { "ID" }, "C4X_MESSSTELLE", null, null);

    // Selected rows 0 and 2 carry keys 1 and 3, which become the IN list of the single key column
    // ID.
    assertEquals("((ID) in ((1),(3)))", parameters.get(0).getClause());
    ViewModel opened = frames.get(0).getViewPanel().getViewModel();
    assertEquals(List.of(1, 3), IntStream.range(0, opened.getRowCount()).mapToObj(row -> opened.getValueAt(row, 0)).toList());
    assertTrue(frames.get(0).isVisible());
  }

  @Test
  void capturedPointIsWrittenIntoTheSelectedRows() throws Exception {
    SimpleViewPanel panel = panel("C4X_MESSSTELLE");
    ViewModel model = panel.getViewModel();
    BusinessObjectViewPanelGISHelper helper = new BusinessObjectViewPanelGISHelper(panel);
    helper.setKeyColumns(model.getKeyIndizes());
    // Column 2 is RW (east) and column 3 is HW (north), as in the site view's column order ID NAME
    // RW HW.
    helper.setEastColumn(2);
    helper.setNorthColumn(3);
    // Row 4 is site 5, the one without coordinates.
    panel.getJTable().setRowSelectionInterval(4, 4);
    helper.getEditSelectionInGISAction().actionPerformed(null);

    // on the event thread, as the point bar's OK does: the point is written there afterwards
    boolean[] confirmed = new boolean[1];
    // The one-element array carries the result out of the lambda, which cannot assign a local
    // variable.
    SwingUtilities.invokeAndWait(() -> confirmed[0] = gis.getEditor().confirm(470123.4, 5370456.6));
    // The empty task returns only after every event queued before it has run, including the write
    // that confirm queues.
    SwingUtilities.invokeAndWait(() -> {
    });

    assertTrue(confirmed[0]);

    // Capturing the point leaves no layer on the map.
    assertTrue(gis.getSelectedGisView().getAllLayers().isEmpty());
    assertTrue(panel.doCommit());
    // The stored coordinates are the nearest whole numbers: 470123.4 becomes 470123.0 and
    // 5370456.6 becomes 5370457.0; the other sites keep their values.
    assertEquals(List.of(454800.0, 459600.0, 444700.0, 463300.0, 470123.0),
        SqlExecutor.selectList(context, "select RW from C4X_MESSSTELLE order by ID", Double.class));
    assertEquals(5370457.0, SqlExecutor.selectList(context, "select HW from C4X_MESSSTELLE where ID=5", Double.class).get(0));
  }

  /** Starts the map LOV of the column in row 1 (the second sample) and waits for its map dialog. */
  private static Thread startLov(GisLovEditor editor, ViewModel model, int column) throws Exception {
    // Prepares the editor for row 1 of the given column before editing starts.
    editor.getMaskCellEditorComponent(model, null, false, 1, column);
    // startCellEditing runs on its own thread so the test can go on and act on the dialog; callers
    // join it.
    Thread lov = new Thread(editor::startCellEditing);
    lov.start();
    // Polls for up to 100 × 100 ms = 10 s until the editor reports open; if it never opens, the
    // thread is returned anyway and the test's assertions fail.
    for (int wait = 0; wait < 100 && isClosed(editor); wait++) {
      Thread.sleep(100);
    }
    return lov;
  }

  @Test
  void lovTakesItsValuesFromTheFeatureSelectedInTheMap() throws Exception {
    // the mapping over ID and NAME: the row maps only once both are taken from the feature
    SqlExecutor.executeCmd(context, "insert into XCNF_LINK_COLUMN (MASTER_VIEW, LINK_NAME, DETAIL_COLUMN, MASTER_COLUMN) values ('C4X_MST_LOV', 'MAPPING', 'NAME', 'NAME')");
    // Row 2 is site 3, "Murg Rastatt", the values the LOV must take over.
    showSites(2);
    SimpleViewPanel probes = panel("C4X_PROBE");
    ViewModel model = probes.getViewModel();
    int column = model.findColumn("MST_ID");
    GisLovEditor editor = (GisLovEditor) model.getColumnDesc(column).getEditor();
    Thread lov = startLov(editor, model, column);

    // Saving runs on the event thread; a Runnable cannot throw checked exceptions, so any failure
    // is rethrown unchecked.
    SwingUtilities.invokeLater(() -> {
      try {
        editor.doSaveEditing();
      } catch (Exception failure) {
        throw new IllegalStateException(failure);
      }
    });
    // Waits up to 10 s for the LOV thread to end after the save.
    lov.join(10000);

    assertTrue(isClosed(editor));
    assertEquals(3, model.getValueAt(1, column));
    assertEquals("Murg Rastatt", ViewModels.getValueAt(model, 1, "MST_NAME"));
  }

  @Test
  void lovRefusesAFeatureWhoseSiteIsNoLongerInTheMappedView() throws Exception {
    // Selects site 2 on the map, then deletes it, so the selected feature's key no longer has a
    // row in the view.
    showSites(1);
    SqlExecutor.executeCmd(context, "delete from C4X_MESSSTELLE where ID=2");
    ViewModel model = panel("C4X_PROBE").getViewModel();
    int column = model.findColumn("MST_ID");
    GisLovEditor editor = (GisLovEditor) model.getColumnDesc(column).getEditor();
    Thread lov = startLov(editor, model, column);
    assertInstanceOf(GisBasedViewModel.class, editor.getLovPanel().getViewModel());

    SwingUtilities.invokeLater(() -> {
      try {
        editor.doSaveEditing();
      } catch (Exception failure) {
        throw new IllegalStateException(failure);
      }
    });
    JOptionPane message = null;
    // Polls for up to 10 s for a showing dialog that contains a JOptionPane with a text message.
    for (int wait = 0; wait < 100 && message == null; wait++) {
      Thread.sleep(100);
      message = Arrays.stream(Window.getWindows()).filter(window -> window.isShowing() && window instanceof JDialog)
          .flatMap(window -> Arrays.stream(((JDialog) window).getContentPane().getComponents())).filter(JOptionPane.class::isInstance)
          .map(JOptionPane.class::cast).filter(pane -> pane.getMessage() instanceof String).findFirst().orElse(null);
    }
    assertEquals("F\u00fcr das selektierte Objekt ist eine \u00dcbernahme nicht m\u00f6glich.", message.getMessage());
    Window dialog = SwingUtilities.getWindowAncestor(message);
    // Closes the refusal message on the event thread; the LOV must still be open afterwards and is
    // then cancelled, leaving the cell null.
    SwingUtilities.invokeAndWait(dialog::dispose);
    assertFalse(isClosed(editor));
    SwingUtilities.invokeAndWait(editor::doCancelEditing);
    lov.join(10000);
    assertNull(model.getValueAt(1, column));
  }

  @Test
  void mappedViewFailingToLoadLeavesTheRowItsOwnValues() throws Exception {
    SimpleViewPanel lov = panel("C4X_MST_LOV");
    ViewModel model = lov.getViewModel();
    // Inserts two rows whose key column 0 is set to sites 1 and 2; row 0's name is loaded while
    // the table still exists.
    model.setValue(1, lov.doInsert(), 0);
    model.setValue(2, lov.doInsert(), 0);
    assertEquals("Rhein Karlsruhe", model.getValueAt(0, 1));
    // Renaming the table makes every later refresh of the view fail.
    SqlExecutor.executeCmd(context, "alter table C4X_MESSSTELLE rename to C4X_MST");

    // row 2's refresh fails: its own (empty) name, also when read again, not site 1's
    assertNull(model.getValueAt(1, 1));
    // Read twice, because the second read must not take another row's value either.
    assertNull(model.getValueAt(1, 1));
    // Closes the error dialogs titled "Fehler" so that no window is left open for later tests.
    SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows())
        .filter(window -> window instanceof JDialog && "Fehler".equals(((JDialog) window).getTitle())).forEach(Window::dispose));
  }

  private static boolean isClosed(GisLovEditor editor) throws Exception {
    boolean[] closed = new boolean[1];
    // editor.isClosed() is read on the event thread; the array carries the result out of the
    // lambda.
    SwingUtilities.invokeAndWait(() -> closed[0] = editor.isClosed());
    return closed[0];
  }

  @Test
  void featureColumnIsFoundByNameThenByBaseName() throws Exception {
    // One feature row whose east value comes from column 0 and whose north value comes from column
    // 1.
    WFGisLayer layer = gisClient.addBusinessObjectLayer(null, gisClient.createLayerConfiguration(),
        new DefaultTableModel(new Object[][] { { 1.0, 2.0, "x" } }, new Object[] { "RW", "HW", "mst.Name" }), 0, 1, null, false);
    WFGFeatureTableModel features = layer.getSelectionTableModel();

    // "hw" finds "HW" at index 1 although the case differs.
    assertEquals(1, WFGUtils.findBestMatchingColumn(features, "hw"));
    // "NAME" has no exact match and is found at index 2 by the part of "mst.Name" after the dot.
    assertEquals(2, WFGUtils.findBestMatchingColumn(features, "NAME"));
    // The part before the dot does not match, so -1 is returned.
    assertEquals(-1, WFGUtils.findBestMatchingColumn(features, "mst"));
  }
}
