package de.fendedor.iitb.imt.c4x;

import java.util.function.Predicate;

import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfg.api.WFGFeatureTableModel;

/**
 * Provides helper methods for accessing the WFG system.
 */
public final class WFGUtils
{
  private static final Logger LOGGER = LoggerFactory.getLogger(WFGUtils.class);

  private WFGUtils() {}

  /**
   * Returns the best matching column index of the corresponding attribute name.
   * <p>
   * SDS attributes in WFG (and old OCMD attributes) are specified by two
   * components: module, attribute. Because, the simplest solution is to
   * consider the attribute name only, which is implemented here. If no exact
   * matching attribute name was found, at least the last "display" and then
   * "attribute" name component is checked.
   *
   * @param tableModel the WFG table model to be scanned
   * @param name the (base) attribute name to be searched for
   * @return the column index of the found attribute name or -1 if not found
   */
  public static int findBestMatchingColumn(final WFGFeatureTableModel tableModel,
      final String name)
  {
    // Note: For the moment we consider the attribute name only instead of the
    // module.name combination.
    LOGGER.trace("findBestMatchingColumn: search for: {}", name);
    // Precedence is exact display name, then exact column name, then the base name after the last
    // dot. All checks ignore case. The name must not be null if the model has any columns.
    int result = findColumnByDisplayName(tableModel, colName -> name.equalsIgnoreCase(colName));
    if (result < 0)
    {
      result = findColumnByName(tableModel, colName -> name.equalsIgnoreCase(colName));
    }
    if (result < 0)
    {
      // For example, column "mod.Temp" matches "temp". If two modules share an attribute name, the
      // first column wins.
      result = findColumnByName(tableModel, colName -> name.equalsIgnoreCase(getAttributeBaseName(colName)));
    }
    return result;
  }

  /**
   * Searches for a column index with specified (base) attribute name.
   *
   * @param tableModel the WFG table model to be scanned
   * @param nameChecker the according name checker for the attribute access
   *
   * @return the column index with the corresponded (base) attribute name or -1
   *         if not found
   */
  public static int findColumnByName(final TableModel tableModel, final Predicate<String> nameChecker)
  {
    LOGGER.trace("findColumnByName");
    // Returns the lowest matching index. It returns -1 for no match or for a model with no
    // columns.
    final int colNo = tableModel.getColumnCount();
    for (int i = 0; i < colNo; ++i)
    {
      final String colName = tableModel.getColumnName(i);
      LOGGER.trace("column {} name: {}", i, colName);
      if (nameChecker.test(colName))
      {
        LOGGER.trace("  -> found");
        return i;
      }
    }
    LOGGER.trace("findColumnByName: not found");
    return -1;
  }

  /**
   * Searches for a column index with specified attribute display name.
   *
   * @param tableModel the WFG table model to be scanned
   * @param nameChecker the according name checker for the attribute access
   *
   * @return the column index which has the corresponded display name value or
   *         -1 if not found
   */
  public static int findColumnByDisplayName(final WFGFeatureTableModel tableModel, final Predicate<String> nameChecker)
  {
    LOGGER.trace("findColumnByDisplayName");
    final int colNo = tableModel.getColumnCount();
    for (int i = 0; i < colNo; ++i)
    {
      final String displayName = tableModel.getAttributeDisplayName(i);
      LOGGER.trace("column {} displayName: {}", i, displayName);
      // With the predicates used in findBestMatchingColumn, a null display name never matches,
      // because equalsIgnoreCase(null) is false.
      if (nameChecker.test(displayName))
      {
        LOGGER.trace("  -> found");
        return i;
      }
    }
    LOGGER.trace("findColumnByDisplayName: not found");
    return -1;
  }

/*
SDS attributes in WFG (and old OCMD attributes) are specified by two components: module, attribute
We do not consider the module yet
Because, the simplest solution is to use the attribute name only,
  we make this additional method.
Note: this fails, if two modules have attributes of the same name,
  but for semantically different aspects!!
*/

  /**
   * Returns the attribute name used in WFG to access the OCMD attribute cache
   * or current SDS-ACS.
   * <p>
   * This is the ending part of the attribute full name.
   */
  public static String getAttributeBaseName(final String fullName)
  {
    // "a.b.c" gives "c", a name without a dot is returned unchanged, and "a." gives an empty
    // string.
    final int dot = fullName.lastIndexOf('.');
    final String baseName = (dot < 0) ? fullName : fullName.substring(dot + 1);
    LOGGER.trace("getAttributeBaseName: {}", baseName);
    return baseName;
  }
}
