package wfg.api;

import java.awt.Dialog;

import javax.swing.JPanel;

/**
 * Schnittstelle des Dialog-Objekts zum Zeichnen eines Dialogs in WFG.
 * Zeichenbereich besteht aus einem Panel; weitere Steuerelemente kommen von WFG.
 */
public interface WFGDialog {
	
	// interface für Callbacks
	public interface Handler{
		
		// calls the handler on a call of the event "closing the dialog"
		public void handleClose();
		
		// calls the handler on a call of the event "button clicked"
		public void handleAction(String action);
		
	}
	
	/**
	 * initialisiert den Dialog, muss vor initPosition() und start() aufgerufen werden
	 * @param panel Zeichenflaeche; wird vom Aufrufer erstellt
	 * @param title Titel, der am Dialog angezeigt wird
	 * @param modalityType Modalitaetstyp (siehe Klasse java.awt.Dialog.ModalityType)
	 */
	public void initDialog(JPanel panel, String title, Dialog.ModalityType modalityType);
	
	/**
	 * Setzt die Dialogposition bzw. berechnet diese relativ aus den uebergebenen Koordinaten.
	 * @param x von links
	 * @param y von oben
	 * @param w linker Rand
	 * @param h oberer Rand
	 */
	public void initPosition(double x, double y, double w, double h);
	
	/**
	 * Baut GUI auf und zeigt Dialog an, Verhalten ueber callsHandler spezifiziert.
	 * @param handler Referenz auf den Handler
	 */
	public void start(Handler handler);
	
	/**
	 * Versteckt Dialog & entfernt ihn aus dem WFG-System (keine Anzeige im TaskBar). 
	 */
	public void stop();
	
}
