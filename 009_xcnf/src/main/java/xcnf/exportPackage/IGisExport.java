package xcnf.exportPackage;

import xcnf.core.view.model.ViewModel;

/**
 * Shows the rows of a view model as a layer of a GIS ("GIS-Thema"). The export dialog offers this
 * export type when an implementation is registered as a java.util.ServiceLoader service.
 */
public interface IGisExport {

	/**
	 * Adds the rows as a layer: coordinates east (rwColumn) and north (hwColumn), the label of each
	 * feature from labelcol, the features identified by the key columns.
	 */
	void addLayer(ViewModel viewModel, String title, int rwColumn, int hwColumn, int labelcol, int[] keyColNo, boolean zoomToExtent);

}
