package xcnf.tools.view.panel.cmd;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;

/**
 * Upgrades a view by running an upgrade task for its query in a transaction.
 */
public final class UpgradeProcessor {

  /**
   * The logger of this class.
   */
  private static final Logger logger = LoggerFactory.getLogger(UpgradeProcessor.class);

  private final ViewContext viewContext;

  public UpgradeProcessor(ViewContext viewContext) {
    this.viewContext = viewContext;
  }

  public final ViewContext getViewContext() {
    return viewContext;
  }

  /**
   * Views without a QUERY are skipped. Any failure, including one while building the query, is
   * wrapped in an UpgradeException naming the view.
   */
  public final void upgradeView(String viewName) throws UpgradeException {
    logger.trace("Upgrading {} ...", viewName);
    try {
      final Optional<Query> query = new QueryBuilder(viewContext).buildQueryForView(viewName);
      if (!query.isPresent()) {
        // No QUERY present, nothing to check
        return;
      }
      // The whole upgrade task runs in one transaction.
      ViewContexts.applyInTransaction(getViewContext(), new UpgradeTask(getViewContext(), viewName, query.get()));
    } catch (Exception exc) {
      throw new UpgradeException("Upgrade of view " + viewName + " failed", exc);
    }
  }

}
