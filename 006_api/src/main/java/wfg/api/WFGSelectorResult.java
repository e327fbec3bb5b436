/*
 * Exposes a selector's result as a feature table and the selector's name.
 */
package wfg.api;

public interface WFGSelectorResult {

	public WFGFeatureTableModel getTableModel();

	public String getSelectorName();
	
}
