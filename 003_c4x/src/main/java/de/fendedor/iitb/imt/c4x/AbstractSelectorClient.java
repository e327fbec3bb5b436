/*
 * Connects an application to the selector component. init registers this object as a result
 * listener. Each resultChanged call stores the new result and offers the subclass's applicable
 * actions to the selector system. The handler map is a separate registry, used only by
 * registerHandler and getHandler.
 */
package de.fendedor.iitb.imt.c4x;

import java.awt.Window;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.table.TableModel;

import wfg.api.WFGException;
import wfg.api.WFGSelectorResult;
import wfg.api.WFGSelectorSystem;
import wfg.api.WFGSystem;

/**
 * Diese Klasse erleichtert den Einsatz einer Java-Anwendung als Client
 * einer Selector-Komponente.
 */
public abstract class AbstractSelectorClient implements SelectorClient, WFGSelectorSystem.ResultListener {

  private WFGSystem wfgSystem;

  private final Map<String, ResultHandler> handlers = new HashMap<>();

  /**
   * The latest result passed to resultChanged, which subclass actions read through getResult.
   */
  private WFGSelectorResult result;

  protected final WFGSelectorResult getResult() {
    return this.result;
  }

  private final void setResult(WFGSelectorResult result) {
    this.result = result;
  }

  @Override
  public void init() throws WFGException {
    wfgSystem = WFGClient.getWFGSystem(null);
    wfgSystem.getSelectorSystem().addResultListener(this);
  }

  @Override
  public final WFGSelectorSystem getSelectorSystem() throws WFGException {
    return wfgSystem.getSelectorSystem();
  }

  @Override
  public final void show(Window owner) throws WFGException {
    getSelectorSystem().show(owner);
  }

  public abstract List<AbstractResultAction> getResultActions();

  public void resultChanged(WFGSelectorResult result) {
    setResult(result);
    addResultActions();
  }

  /**
   * Actions are offered anew on every result change. Any failure goes to WFGClient.handleError
   * instead of back to the selector system.
   */
  private void addResultActions() {
    try {
      List<AbstractResultAction> actions = getResultActions();
      if (actions != null) {
        WFGSelectorSystem sds = getSelectorSystem();
        for (Action action : actions) {
          // isApplicable defaults to false, so an action is only added if its subclass overrides
          // isApplicable.
          if (action instanceof AbstractResultAction &&
              !((AbstractResultAction) action).isApplicable()) {
            continue;
          }
          sds.addResultAction(action);
        }
      }
    } catch (Exception ex) {
      WFGClient.handleError(ex);
    }
  }

  public abstract class AbstractResultAction extends AbstractAction {
    private static final long serialVersionUID = 1;

    public AbstractResultAction(String name) {
      super(name);
    }

    public boolean isApplicable() {
      return false;
    }
  }

  /**
   * Hilfsklasse zum Verarbeiten der Messstellenergebnismenge.
   */
  @Deprecated
  public static interface ResultHandler {
    Object handleResult(TableModel result);
  }

  @Deprecated
  public void registerHandler(String key, ResultHandler handler) {
    this.handlers.put(key, handler);
  }

  @Deprecated
  public ResultHandler getHandler(String key) {
    // A null key returns null without looking into the map.
    return (key == null)? null: this.handlers.get(key);
  }

  /**
   * Liefert die Informationen, ob es ein Ergebnis für Messstellen gibt.
   * @return true, wenn da Messstellenergebnis verfügbar ist
   */
  public boolean hasMessstellenResult() {
    // Always returns true unless a subclass overrides it.
    return true;
  }

  @Deprecated
  public static class DefaultResultHandler implements ResultHandler {
    @Override
    public Object handleResult(TableModel tableModel) {
      return tableModel;
    }
  }
}
