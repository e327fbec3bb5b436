package wfg.api;

/**
 * Hands out the GIS, the selector system and the geometry relation services. WFGNotFoundException
 * extends WFGException, so catching WFGException alone covers both declared failures.
 */
public interface WFGSystem {

	/**
	 * Gibt das Interface zum GIS zurueck.
	 * 
	 * @return die GIS-Komponente.
	 * @throws WFGException wenn im WFG-System kein WFGis zur Verfuegung steht
	 * @throws WFGNotFoundException wenn im WFG-System kein WFGis zur Verfuegung steht
	 */
	WFGis getGis() throws WFGException, WFGNotFoundException;

	/**
	 * Gibt das Interface zum Vorgangserledigungssystem zurueck.
	 * @return die Vorgangerledigungskomponente.
	 * @throws WFGException the selector system can not be created
	 * @throws WFGNotFoundException the WFG system is not available
	 */
	WFGSelectorSystem getSelectorSystem() throws WFGException, WFGNotFoundException;

	/**
	 * Gibt einen Geometrie-Relations-Service zurueck.
	 * <code>relServiceId</code> wird auf einen korrespondieren GeometryDb-Index gemappt, auf den der Geometrie-Relations-Service
	 * zugreift.
	 * 
	 * @param relServiceId id des Geometrie-Relations-Service
	 * @return Geometrie-Relations-Service
	 * @throws WFGException wenn keine Verbindung zur Datenbank hergestellt werden konnte (zB wegen falscher Parameter)
	 * @throws WFGNotFoundException wenn in den Modell-Parametern kein Geometrie-Relations-Service fuer <code>relServiceId</code> konfiguriert wurde
	 */
	WFGeometryRelationService getGeometryRelationService(String relServiceId) throws WFGException, WFGNotFoundException;

}
