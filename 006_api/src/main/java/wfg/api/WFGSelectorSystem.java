package wfg.api;

import java.awt.Component;
import java.awt.Window;

import javax.swing.Action;

/**
 * Interface fuer das "Abfragen und Recherchieren von Fachwissen".
 */
public interface WFGSelectorSystem {
	
	// enthaelt den eigentlichen Inhalt des WFG Systems
	public Component getComponent();
	
	/**
	 * Macht die Komponente sichtbar.
	 */
	public void show(Window parent);
	
	/**
	 * Macht die Komponente unsichtbar.
	 */
	public void hide();
	
	/**
	 * Teilt mit, ob die Komponente sichtbar ist.
	 * @return <code>true</code>, wenn die Komponente sichtbar ist;
	 *		sonst <code>false</code>
	 */
	public boolean isShowing();
	
	//////////////////////// API fuer den Aufruf von Selektoren ////////////////////////
	
	public void callSelector(String selectorName);
	
	/**
	 * Receives selector results for listeners registered via addResultListener.
	 */
	public static interface ResultListener {
		public void resultChanged(WFGSelectorResult res);
		
		/**
		 * The default does nothing, so a listener only has to implement resultChanged.
		 */
		public default void resultDeleted() {}
	}
	
	public void addResultListener(ResultListener listener);
	
	public void removeResultListener(ResultListener listener);
	
	public void removeAllResultListeners();

	public void addResultAction(Action act);
	
}
