/*
 * Runs a subclass's view upgrade inside a transactional task, bracketed by the before and after
 * actions that ActionExecutor builds from the query's annotations. Subclasses implement upgrade
 * and supply the extractor that turns the query's no-data select into SqlMetaData. The final
 * helpers write view-level metadata for the held view name: the contains-where flag, the view keys
 * and the properties bitmask.
 */
package xcnf.tools.view.panel.cmd;

import java.sql.SQLException;

import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.query.ActionExecutor;

abstract class AbstractUpgradeTask implements ViewContexts.TransactionalTask<Void> {
  private final ViewContext viewContext;
  private final String viewName;
  private final Query query;

  AbstractUpgradeTask(ViewContext viewContext, String viewName, Query query) {
    this.viewContext = viewContext;
    this.query = query;
    this.viewName = viewName;
  }

  public final ViewContext getViewContext() {
    return viewContext;
  }

  public final String getViewName() {
    return viewName;
  }

  public final Query getQuery() {
    return query;
  }

  @Override
  public Void applyThrows(XCNFDataSource dataSource) throws UpgradeException {
    ActionExecutor actionExecutor = ActionExecutor.of(viewContext, query.getAnnotations());
    // The before action runs before upgrade, and the after action sits in finally, so it still
    // runs when upgrade throws.
    actionExecutor.executeBeforeAction();
    try {
      upgrade(dataSource);
      return null;
    } finally {
      actionExecutor.executeAfterAction();
    }
  }

  protected abstract void upgrade(XCNFDataSource dataSource) throws UpgradeException;

  protected final SqlMetaData getSqlMetaData(XCNFDataSource dataSource) {
    // Runs the query's no-data select through JdbcTemplate, and the subclass's extractor builds
    // SqlMetaData from that result.
    return new JdbcTemplate(dataSource).query(getQuery().noDataSelectSql(),
        createToSqlMetaDataExtractor(dataSource));
  }

  protected abstract AbstractToSqlMetaDataExtractor createToSqlMetaDataExtractor(
      XCNFDataSource dataSource);


  protected final void upgradeContainsWhere() throws SQLException {
    // When the query has no where clause, null is passed instead of Boolean.FALSE.
    SqlExecutor.executeCmd(viewContext,
        "update XCNF_VIEW set CONTAINS_WHERE=? where VIEW_NAME=?",
        SqlTools.toUniversalBooleanValue(query.containsWhere() ? Boolean.TRUE : null),
        viewName);
  }

  protected final void upgradeViewKeys(String viewKeys) throws SQLException {
    SqlExecutor.executeCmd(viewContext,
        "update xcnf_view set view_keys=? where view_name=?",
        viewKeys,
        viewName);
  }

  /**
   * Appends a space and the count, then a space and each index: {3, 5} becomes " 2 3 5".
   */
  protected static void addIndizes(StringBuilder keyBuilder, int[] indizes) {
    keyBuilder.append(' ').append(indizes.length);
    for (int i : indizes) {
      keyBuilder.append(' ').append(i);
    }
  }

  protected final void upgradeProperties() throws SQLException {
    // (0-?)-1 equals ~mask in two's complement. Bits inside OPTIONS_MASK keep their stored value,
    // and bits outside it come from the sum of distinct types of non-dynamic properties.
    SqlExecutor.executeCmd(viewContext,
        "update xcnf_view v set properties=(" +
            "BITAND(?,nvl(properties,0))+" +
            "BITAND((0-?)-1,(select nvl(sum(distinct type),0) from xcnf_property p where p.view_name=v.view_name and nvl(dynamic,0)=0))" +
            ") where view_name=?",
        ViewProperties.OPTIONS_MASK,
        ViewProperties.OPTIONS_MASK,
        viewName);
  }

}
