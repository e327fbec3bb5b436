package de.fendedor.iitb.imt.c4x;

/**
 * The view a business-object layer was made from, kept with the layer so that its selection can
 * be copied as view data and opened as a view again.
 */
public interface BusinessObjectContext {

  /** The name of the view. */
  String getName();

  /** The tag under which copied rows of the view are recognised (the view's copy description). */
  String getTag();

  /** The internal column names of the view, in view column order. */
  String[] getColumnNames();
}
