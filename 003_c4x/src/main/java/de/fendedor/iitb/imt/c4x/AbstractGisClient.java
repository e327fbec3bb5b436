/*
 * Connects an application to a GIS component and ties map layers to business object tables. init
 * fetches the WFG system from WFGClient and adds any menu extensions the subclass supplies. Layers
 * of business objects are added to the selected map view, and the nested ContextMapping stores
 * their context and key column indices as string tags on each layer. Later, selections on those
 * layers are read back through the same tags to build clipboard copy buffers or an SQL IN clause
 * for a view frame of the selected objects. init must run before anything that calls getGis,
 * because the WFG system field is only set there.
 */
package de.fendedor.iitb.imt.c4x;

import com.google.common.base.CharMatcher;
import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.base.Suppliers;
import com.google.common.collect.Iterables;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.StreamSupport;

import javax.swing.Action;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfg.api.WFGException;
import wfg.api.WFGFeatureTableModel;
import wfg.api.WFGSystem;
import wfg.api.WFGis;
import wfg.api.WFGisGeometryEditor;
import wfg.api.WFGisLayer;
import wfg.api.WFGisLayerConfiguration;
import wfg.api.WFGisView;

import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.util.Utilities;
import xcnf.core.view.ViewCreator;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.ViewParameter;
import xcnf.core.view.column.ColumnDescModifier;
import xcnf.core.view.datatransfer.BasicTransferable;
import xcnf.core.view.datatransfer.CopyBuffer;
import xcnf.core.view.datatransfer.ViewTransferable;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.filter.FilterPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;
import xcnf.core.view.table.ExtendedTableModelAdapter;

/**
 * Basis für eine Anwendungsklasse eine
 * Geoinformations-Komponente benutzt.
 */
public abstract class AbstractGisClient implements GisClient {

  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractGisClient.class);

  /**
   * Set only by init and read by getGis, so it is null until init has run.
   */
  private WFGSystem wfgSystem;

  /**
   * Decimal places for rounding coordinates confirmed in the point editor; -1 turns rounding off.
   * Unset it is 0, which is not -1, so rounding applies unless a caller sets -1.
   */
  private int decPlaces;

  /**
   * Holds no data itself; all context information lives in the tags of the layers it is given.
   */
  private final ContextMapping contextMapping = new ContextMapping();

  /**
   * The point editor of the latest editBusinessObjectLayer call; a new edit cancels it first, so
   * only one edit runs through this client at a time.
   */
  private WFGisGeometryEditor editor;

  private final ViewContext viewContext;

  protected AbstractGisClient(ViewContext viewContext) {
    this.viewContext = viewContext;
  }

  public final int getDecPlaces() {
    return this.decPlaces;
  }

  protected final ViewContext getViewContext() {
    return this.viewContext;
  }

  public final void setDecPlaces(int decPlaces) {
    this.decPlaces = decPlaces;
  }

  /**
   * Initialisiert die Geoinfomationskomponente.
   * @throws WFGException bei Laufzeitfehlern
   */
  @Override
  public void init() throws WFGException {
    wfgSystem = WFGClient.getWFGSystem(null);
    WFGis gis = wfgSystem.getGis();
    JMenuBar gisMenuBarExtensions = getMenuBarExtensions();
    // A subclass may return null to add no menus; init still completes normally in that case.
    if (gisMenuBarExtensions == null) {
      return;
    }
    gis.addMenuBarExtensions(gisMenuBarExtensions);
  }

  @Override
  public final WFGis getGis() throws WFGException {
    // Throws a NullPointerException if init has not been called yet.
    return wfgSystem.getGis();
  }

  @Override
  public final void show(Window owner) throws WFGException {
    getGis().show(owner);
  }

  public abstract JMenuBar getMenuBarExtensions();

  /**
   * Overridable error sink; the edit handler sends every exception here.
   */
  public void handleError(Throwable exc) {
    Global.err(exc);
  }

  /**
   * Builds one plain-text and one HTML rendering of all buffers and puts both, with the buffer
   * list, on the system clipboard. If no system clipboard is available, nothing happens.
   */
  protected void exportToClipboard(List<CopyBuffer> copyBufferList) {
    Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
    if (null != clip) {
      StringBuilder plainBuf = new StringBuilder();
      StringBuilder htmlBuf = new StringBuilder();
      htmlBuf.append("<html>\n<body>\n");
      for (Object next : copyBufferList) {
        // The instanceof test also skips null entries in the list.
        if (next instanceof CopyBuffer) {
          CopyBuffer copyBuffer = (CopyBuffer) next;
          BasicTransferable.tableToBuffer(copyBuffer.getModel(), plainBuf, htmlBuf, true);
        }
      }
      htmlBuf.append("\n</body>\n</html>");
      Transferable transferable = new ViewTransferable
              (plainBuf.toString(), htmlBuf.toString(), copyBufferList);
      // The owner is null, so no notice is received when another program takes over the clipboard.
      clip.setContents(transferable, null);
    }
  }

  @Override
  public WFGisLayer addBusinessObjectLayer(BusinessObjectContext context, WFGisLayerConfiguration config,
                                           TableModel businessObjects, int geomColumnIndex, WFGis.WFGeometryType geomType,
                                           int[] keyIndices, boolean zoomToExtent) throws WFGException {
    // Same flow as the coordinate variant below, except the layer is built from one geometry
    // column of the given type.
    WFGis gis = getGis();
    WFGisView gisView = gis.getSelectedGisView();
    // Without a selected view no layer is created and null is returned, so callers must handle
    // null.
    if (gisView == null) {
      return null;
    }
    WFGisLayer businessObjectLayer = gis.createLayer(config, businessObjects, geomColumnIndex,
            geomType);
    // Tags are attached before the layer is shown, so selections on it can be traced back to the
    // context and key columns.
    contextMapping.addContext(businessObjectLayer, context, keyIndices);
    gisView.addLayer(businessObjectLayer, zoomToExtent);
    return businessObjectLayer;
  }

  /**
   * Fügt einen Fachobjekt-Layer hinzu.
   * @param context der Kontext auf den sich die Fachobjekte beziehen
   * @param config die Konfiguration des zu erzeugenen Layers
   * @param businessObjects das TableModel mit den Fachobjekten
   * @param rwColumnIndex der Spaltenindex des
   * Rechtswertes
   * @param hwColumnIndex der Spaltenindex des
   * Hochwertes
   * @param keyIndices Column-Indices des Schlüssels fuer Operation durch den Nutzer auf
   * den Layern
   * @param zoomToExtent Soll der Fokus auf die Extend der Geometrien justiert werden.
   */
  @Override
  public WFGisLayer addBusinessObjectLayer(BusinessObjectContext context, WFGisLayerConfiguration config,
                                           TableModel businessObjects, int rwColumnIndex, int hwColumnIndex,
                                           int[] keyIndices, boolean zoomToExtent) throws WFGException {
    WFGis gis = getGis();
    WFGisView gisView = gis.getSelectedGisView();
    if (gisView == null) {
      return null;
    }
    LOGGER.debug("About to create point layer '{}' with x index '{}' and y index '{}'", config.getTitle(), rwColumnIndex,
        hwColumnIndex);
    // The right value (rw) column serves as x and the high value (hw) column as y, as the debug
    // message above shows.
    WFGisLayer businessObjectLayer = gis.createPointLayer(config, businessObjects, rwColumnIndex, hwColumnIndex);
    contextMapping.addContext(businessObjectLayer, context, keyIndices);
    gisView.addLayer(businessObjectLayer, zoomToExtent);
    return businessObjectLayer;
  }

  @Override
  public void removeBusinessObjectLayer(WFGisLayer layer) throws WFGException {
    WFGis gis = getGis();
    WFGisView gisView = gis.getSelectedGisView();
    // With no selected view this silently does nothing.
    if (gisView != null) {
      gisView.removeLayer(layer);
    }
  }

  /**
   * Editiert das Attribute eines Business Objekts in dem es einen Layer der Business Objects,
   * sowie einen Editpunkt auf Position des Fachobjects platziert.
   * @param context Context zum oeffnen der Busines objekte auf der Karte.
   * @param config die Konfiguration des zu editierenden Layers.
   * @param businessObjects Tablemodel mit den Fachobjekten.
   * @param rwColumnIndex Index der Spalte im businessobject der den X wert beinhaltet.
   * @param hwColumnIndex Index der Spalte im businessobject der den Y wert beinhaltet.
   * @param keyIndices Index der Spalten im businessobject die den Schluessel repräsentieren.
   * @param zoomToExtent Soll der Fokus auf die Extend der Geometrien justiert werden.
   * @param postEditActions Diese Actions werden nach der Edtierung auserhalb des Layereditmode
   *                        ausgefuehrt.
   * @throws WFGException wenn es Probleme mit Zugriff auf die GIS-Komponente gab
   */
  @Override
  public void editBusinessObjectLayer(final BusinessObjectContext context,
                                      final WFGisLayerConfiguration config,
                                      final TableModel businessObjects,
                                      final int rwColumnIndex,
                                      final int hwColumnIndex,
                                      final int[] keyIndices,
                                      final boolean zoomToExtent,
                                      final Action[] postEditActions) throws WFGException {
    // Cancelling the old editor first keeps two edits from writing into different tables at the
    // same time.
    if (editor != null) {
      editor.cancel();
    }
    LOGGER.debug("About to create point layer '{}' with x index '{}' and y index '{}'", config.getTitle(), rwColumnIndex,
        hwColumnIndex);
    // The business objects are shown as a point layer, which then acts as the snapping layer for
    // the new point.
    final WFGisLayer businessObjectLayer = this.addBusinessObjectLayer
            (context, config, businessObjects, rwColumnIndex, hwColumnIndex, keyIndices, zoomToExtent);
    editor = getGis().createGeometryEditor();
    editor.setGeometryType(WFGis.WFGeometryType.POINT);
    editor.setSnappingLayer(businessObjectLayer);
    editor.setSnappingRadius(10, true);
    // Both callbacks only schedule work on the Swing event thread and return at once. The real
    // work runs later in processPoint or handleCancelIntern.
    WFGisGeometryEditor.Handler handler = new WFGisGeometryEditor.Handler() {
              public boolean handleConfirm(Geometry geometry) {
                // Returning false rejects any confirmed geometry that is not a point.
                if (!(geometry instanceof Point)) {
                  return false;
                }
                SwingUtilities.invokeLater(() -> processPoint((Point) geometry));
                return true;
              }

              private void processPoint(Point point) {
                try {
                  double x = point.getX();
                  double y = point.getY();
                  // Both coordinates are rounded with the same number of decimal places, taken
                  // from getDecPlaces at confirm time, not at edit start.
                  if (AbstractGisClient.this.getDecPlaces() != -1) {
                    x = Utilities.roundDouble(x, AbstractGisClient.this.getDecPlaces());
                    y = Utilities.roundDouble(y, AbstractGisClient.this.getDecPlaces());
                  }

                  // Every row gets the same coordinate, so the editor is meant for tables holding
                  // the rows of one object. An empty table gets no values written.
                  for (int row = 0; row < businessObjects.getRowCount(); ++row) {
                    businessObjects.setValueAt(x, row, rwColumnIndex);
                    businessObjects.setValueAt(y, row, hwColumnIndex);
                  }
                  // The edit layer is removed before the post-edit actions run, so they no longer
                  // see the editing state.
                  AbstractGisClient.this.removeBusinessObjectLayer(businessObjectLayer);
                  // For the actions, a temporary layer is built without zooming from the updated
                  // table. Each action gets a null event, and the layer is removed afterwards.
                  if (postEditActions != null && postEditActions.length > 0) {
                    WFGisLayer layer = addBusinessObjectLayer(context, config, businessObjects,
                            rwColumnIndex, hwColumnIndex, keyIndices, false);
                    for (Action act : postEditActions) {
                      act.actionPerformed(null);
                    }
                    removeBusinessObjectLayer(layer);
                  }
                  // The map is hidden and the main frame brought to front only after all table
                  // updates and actions have finished.
                  AbstractGisClient.this.getGis().hide();
                  Global.getMainFrame().toFront();
                } catch (Exception exc) {
                  handleError(exc);
                }
              }

              public boolean handleCancel(boolean interactive) {
                SwingUtilities.invokeLater(() -> handleCancelIntern(interactive));
                return true;
              }

              private void handleCancelIntern(boolean interactive) {
                try {
                  removeBusinessObjectLayer(businessObjectLayer);
                  // A non-interactive cancel only removes the layer and leaves the GIS window as
                  // it is.
                  if (interactive) {
                    getGis().hide();
                    Global.getMainFrame().toFront();
                  }
                } catch (Exception exc) {
                  handleError(exc);
                }
              }
            };
    editor.start(handler);
  }

  /**
   * Turns the two failure cases of createCopyBufferListFor into warning dialogs. A null list means
   * no view or no layers; an empty list means no layer yielded a buffer. Both return null, so a
   * non-null result is never empty.
   */
  public List<CopyBuffer> getCopyBufferListFor(Object context, boolean selectedLayersOnly)
          throws WFGException {
    List<CopyBuffer> list = createCopyBufferListFor(context, selectedLayersOnly);
    if (null == list) {
      getGis().showMessageDialog("Bitte wählen Sie zuerst ein Thema aus.\n" +
                                 "Selektieren Sie darin Fachobjekte.", null, JOptionPane.WARNING_MESSAGE);
      return null;
    }
    if (list.isEmpty()) {
      getGis().showMessageDialog("Die Themen enthalten keine selektierten Fachobjekte.",
                                 null, JOptionPane.WARNING_MESSAGE);
      return null;
    }
    return list;
  }

  /**
   * Returns null when there is no selected view or no layers, and an empty list when no layer
   * yields a buffer. Layers without a selection or without a usable context are skipped.
   */
  public List<CopyBuffer> createCopyBufferListFor(Object context, boolean selectedLayersOnly)
          throws WFGException {
    WFGisView gisView = getGis().getSelectedGisView();
    LOGGER.debug("About to create copy buffer list for context {} on gis view {}.", context, gisView);
    if (gisView == null) {
      return null;
    }
    List<WFGisLayer> layers = selectedLayersOnly ?
            gisView.getSelectedLayers() : gisView.getAllLayers();
    if (layers == null || layers.isEmpty()) {
      return null;
    }
    List<CopyBuffer> result = new ArrayList<>();
    LOGGER.debug("About to create copy buffer list for context {} on layers {}.", context, layers);
    for (WFGisLayer layer : layers) {
      CopyBuffer copyBuffer = createCopyBufferForSelection(context, layer);
      if (copyBuffer != null)
        result.add(copyBuffer);
    }
    return result;
  }

  private CopyBuffer createCopyBufferForSelection(Object context, WFGisLayer layer) {
    WFGFeatureTableModel features = layer.getSelectionTableModel();
    if (features == null || features.getRowCount() == 0) {
      return null;
    }
    // Only layers tagged through addBusinessObjectLayer carry a context; all others fall back to
    // the overridable createCopyBuffer.
    BusinessObjectContext boc = contextMapping.retrieveContext(layer);
    LOGGER.debug("Create copy buffer with optional context {}.", boc);
    if (boc == null) {
      return createCopyBuffer(context, features);
    }
    String[] columnNames = boc.getColumnNames();
    int columnCount = features.getColumnCount();
    // Columns are matched by position, so the feature table must have at least as many columns as
    // the context names.
    if (columnCount < columnNames.length) {
      LOGGER.warn("Create copy buffer: less feature columns ({}) than required by context {}",
              columnCount, boc);
      return createCopyBuffer(context, features);
    }
    int rows = features.getRowCount();
    // Copies the first columnNames.length columns under the context's names. For example, with 3
    // context names and 5 feature columns, columns 0 to 2 are copied and columns 3 and 4 are
    // dropped.
    Object[][] tableData = new Object[rows][columnNames.length];
    for (int row = 0; row < rows; row++) {
      for (int column = 0; column < columnNames.length; column++) {
        tableData[row][column] = features.getValueAt(row, column);
      }
    }
    TableModel tableModel = new DefaultTableModel(tableData, columnNames);
    // The context tag labels the buffer, so a paste target can tell which view the rows belong to.
    return new CopyBuffer(boc.getTag(), new ExtendedTableModelAdapter(tableModel));
  }

  /**
   * Überschreibbare Methode für Sonderfälle.
   * @param context   Kontext, wie an createCopyBufferListFor(...) übergeben
   * @param tableModel das TableModel, das evtl. einen
   * CopyBuffer enthalten könnte
   * @return CopyBuffer mit den kopierbaren Daten
   */
  protected CopyBuffer createCopyBuffer(Object context, WFGFeatureTableModel tableModel) {
    // The default yields no buffer, so untagged layers contribute nothing unless a subclass
    // overrides this.
    return null;
  }

  /**
   * Öffnet zu den selektierten Fachobjekte eines Layers ein
   * Fachobjekt-Fenster.
   * @param viewCreator   erzeugt das Fachobjekt-Fenster
   * @param context          Kontext, wie an createCopyBufferListFor(...) übergeben
   * @param selectedLayersOnly  true bedeutet nur selektierte Layer werden berücksichtigt
   *                            false bedeutet alle Layer werden berücksichtigt
   * @param keyIds column Namen, die zur Selektion mit Fachobjekten verwendet werden können.
   * @param viewName      Name des zu erzeugenden Views
   * @param viewModifier  Anpassungen des Views im Fachdatenfenster
   * @deprecated
   * @see #openBusinessObjectFor(ViewContext, ViewCreator, String, boolean ,String[], String, ViewDescModifier, ColumnDescModifier)
   */
  @Deprecated
  public void openBusinessObjectFor(ViewContext viewContext,
                                    ViewCreator viewCreator,
                                    String context,
                                    boolean selectedLayersOnly,
                                    String[] keyIds,
                                    String viewName,
                                    ViewDescModifier viewModifier) throws WFGException {
    // Delegates with a null column modifier.
    openBusinessObjectFor(viewContext, viewCreator, context, selectedLayersOnly,
            keyIds, viewName, viewModifier, null);
  }

  /**
   * Gathers key values from the selected features and opens a view frame restricted to them by a
   * where clause. Without a view, without layers, or without any selected keys, no frame is
   * opened.
   */
  public void openBusinessObjectFor(ViewContext viewContext,
                                    ViewCreator viewCreator,
                                    String context,
                                    boolean selectedLayersOnly,
                                    String[] keyIds,
                                    String viewName,
                                    ViewDescModifier viewModifier,
                                    ColumnDescModifier columnModifier) throws WFGException {
    WFGis gis = getGis();
    WFGisView gisView = gis.getSelectedGisView();
    if (gisView == null) {
      return;
    }
    List<WFGisLayer> layers = selectedLayersOnly ?
            gisView.getSelectedLayers() : gisView.getAllLayers();
    if (layers == null || layers.isEmpty()) {
      return;
    }

    String clause = buildBusinessObjectQueryFor(context, layers, keyIds);
    if (null != clause) {
      // The application comes to front only when a frame will actually be shown.
      WFGClient.ensureApplicationInFront();
      ViewFrame frame = viewCreator.createViewFrame
              (viewContext, new ViewParameter(viewName, viewModifier, columnModifier, clause));
      // The filter panel's status is cleared before the frame becomes visible.
      disableAllQuickSelectors(frame.getViewPanel());
      frame.setVisible(true);
    }
  }

  /**
   * Both panels may be absent; in either case the method does nothing.
   */
  private static void disableAllQuickSelectors(ViewPanel viewPanel) {
    if (viewPanel == null) {
      return;
    }
    FilterPanel filterPanel = viewPanel.getFilterPanel();
    if (filterPanel == null) {
      return;
    }
    SimpleFilterPanel.clearStatus(filterPanel.saveStatus());
  }

  /**
   * Builds a tuple IN condition from all selected key values. For example, keyIds {"ID","NR"} and
   * selected rows [5,"A"] and [7,"O'B"] give the expression "(ID,NR)" and the tuples "(5,'A')" and
   * "(7,'O''B')". SqlTools.appendInCondition then writes these into the condition. Returns null
   * when no layer has selected keys.
   */
  private String buildBusinessObjectQueryFor(String context, List<WFGisLayer> layers,
                                             String[] keyIds) {
    ArrayList<List<?>> list = new ArrayList<>();
    for (WFGisLayer layer : layers) {
      List<List<?>> keyValues = getKeyValuesForSelection(context, layer);
      if (keyValues != null) {
        list.addAll(keyValues);
      }
    }
    if (list.isEmpty()) {
      return null;
    }
    StringBuilder query = new StringBuilder();
    query.append('(');
    // The order of keyIds must match the order of the key indices stored on the layers, since
    // tuples are paired with names by position.
    for (String keyId : keyIds) {
      query.append(keyId).append(',');
    }
    // Overwrites the trailing comma with the closing parenthesis.
    query.setCharAt(query.length() - 1, ')');
    String expression = query.toString();

    List<String> keys = new ArrayList<>(list.size());

    for (List<?> item : list) {
      // The builder is reused: it is cleared for each tuple and once more before the final
      // condition.
      query.setLength(0);
      query.append('(');
      for (Object key : item) {
        query.append(toSqlLiteral(key));
        query.append(',');
      }
      query.setCharAt(query.length() - 1, ')');
      keys.add(query.toString());
    }
    query.setLength(0);
    SqlTools.appendInCondition(query, expression, keys);
    return query.toString();
  }

  /**
   * Numbers are written as they are. Any other value is quoted, with embedded single quotes
   * doubled, so a null key becomes the quoted text 'null'.
   */
  private static String toSqlLiteral(Object key) {
    if (key instanceof Number) {
      return key.toString();
    }
    return "'" + String.valueOf(key).replace("'", "''") + "'";
  }

  private List<List<?>> getKeyValuesForSelection(String context, WFGisLayer layer) {
    WFGFeatureTableModel selection = layer.getSelectionTableModel();
    if (selection == null || selection.getRowCount() == 0) {
      return null;
    }
    // Untagged layers, or layers whose key tag cannot be parsed, fall back to the overridable
    // getKeyValues.
    int[] keyIndices = contextMapping.retrieveKeyIndices(layer);
    if (keyIndices == null) {
      return getKeyValues(context, selection);
    }
    int rows = selection.getRowCount();
    ArrayList<List<?>> list = new ArrayList<>(rows);
    // Produces one list per selected row, holding the values at the stored key indices in the
    // stored order.
    for (int i = 0; i < rows; i++) {
      List<Object> keys = new ArrayList<>(keyIndices.length);
      for (int keyIndex : keyIndices) {
        keys.add(selection.getValueAt(i, keyIndex));
      }
      list.add(keys);
    }
    return list;
  }

  /**
   * Überschreibbare Methode für Sonderfälle.
   * @param context   Kontext, wie an openBusinessObjectFor(...) übergeben
   * @param tableModel das TableModel
   * @return Schlüsselwerte
   */
  protected List<List<?>> getKeyValues(String context, WFGFeatureTableModel tableModel) {
    // The default returns null, so layers without stored key indices are skipped when building the
    // query.
    return null;
  }

  protected int findBestMatchingColumn(WFGFeatureTableModel tableModel, String columnName) {
    return WFGUtils.findBestMatchingColumn(tableModel, columnName);
  }

  /**
   * Stores a business object context and key indices on a layer as plain string tags, and rebuilds
   * them from those tags. Each tag name is a constant defined below.
   */
  private static class ContextMapping {
    private static final String XCNF_TAG = "XCNF_VIEW_TAG";
    private static final String XCNF_NAME = "XCNF_VIEW_NAME";
    private static final String XCNF_KEY = "XCNF_VIEW_KEY";
    private static final String XCNF_COLS = "XCNF_VIEW_COLS";

    ContextMapping() {
    }

    /**
     * Context and key indices are stored independently; either may be null. Names and indices are
     * joined with a trailing space, for example keys {0,2} become "0 2 ". Column names must
     * therefore not contain whitespace, because retrieval splits on it.
     */
    public void addContext(WFGisLayer layer, BusinessObjectContext context, int[] keyIndices) {
      if (context != null) {
        layer.addTag(XCNF_TAG, context.getTag());
        layer.addTag(XCNF_NAME, context.getName());
        StringBuilder colsBuilder = new StringBuilder();
        for (String colname : context.getColumnNames()) {
          colsBuilder.append(colname).append(' ');
        }
        layer.addTag(XCNF_COLS, colsBuilder.toString());
      }
      if (keyIndices != null) {
        StringBuilder keyBuilder = new StringBuilder();
        for (int index : keyIndices) {
          keyBuilder.append(index).append(' ');
        }
        layer.addTag(XCNF_KEY, keyBuilder.toString());
      }
    }

    /**
     * Returns null unless both the tag and the name tag are present. Each call builds a new
     * context object from the current tags.
     */
    public BusinessObjectContext retrieveContext(final WFGisLayer layer) {
      final String tagName = layer.getTag(XCNF_TAG);
      final String viewName = layer.getTag(XCNF_NAME);
      if (tagName == null || viewName == null) {
        LOGGER.debug("Failed to get tags from layer: {}={} {}={}", XCNF_TAG, tagName, XCNF_NAME, viewName);
        return null;
      }
      return new BusinessObjectContext() {
        // The column tag is split on whitespace at most once per returned object, on first use. A
        // missing tag yields an empty array. getColumnNames hands out the same memoized array on
        // every call.
        private final Supplier<String[]> columnNamesSupplier = Suppliers
            .memoize(() -> Iterables.toArray(
                Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(Strings.nullToEmpty(layer.getTag(XCNF_COLS))),
                String.class));

        @Override
        public final String getName() {
          return viewName;
        }

        @Override
        public final String getTag() {
          return tagName;
        }

        @Override
        public String[] getColumnNames() {
          return columnNamesSupplier.get();
        }

        @Override
        public String toString() {
          return MoreObjects.toStringHelper(getClass()).add("viewName", viewName)
              .add("tagName", tagName).add("columnNames", columnNamesSupplier.get()).toString();
        }
      };
    }

    /**
     * Parses the stored indices, for example "0 2 " becomes [0, 2]. A missing tag or any
     * non-numeric part yields null, and the caller treats both cases the same way.
     */
    public int[] retrieveKeyIndices(WFGisLayer layer) {
      String xcnfKey = layer.getTag(XCNF_KEY);
      LOGGER.debug("Retrieved tag {} from layer: {}", XCNF_KEY, xcnfKey);
      if (xcnfKey == null) {
        return null;
      }
      try {
        Iterable<String> splittedXcnfKey = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(xcnfKey);
        return StreamSupport.stream(splittedXcnfKey.spliterator(), false)
            .mapToInt(key -> Integer.parseInt(key)).toArray();
      } catch (NumberFormatException failure) {
        LOGGER.warn("Failed to build keys from: " + xcnfKey, failure);
        return null;
      }
    }
  }
}
