package de.fendedor.iitb.imt.c4x;

import wfg.api.WFGException;
import wfg.api.WFGeometryRelationService;

/**
 * Zugriff auf den Geometrie-Relationsdienst
 *
 */
public class DWW_Geo {

    private String schema;
    private WFGeometryRelationService service;

    /**
     * Initialisierung:
     * @param dataSourceName Name des Datenlieferanten-Datensatzes
     * @param schemaName Name des Datenbankschemas
     */
    public void init(String dataSourceName, String schemaName) throws WFGException {
        // init must be called before any query; until then service is null and every query fails.
        this.service = WFGClient.getWFGSystem(null).getGeometryRelationService(dataSourceName);
        this.schema = schemaName;
    }

    /**
     * Zugriff auf contains
     * @param table Tabelle z.B. "POSTLEITZAHLEN"
     */
    public WFGeometryRelationService.EntityIterator contains(String table, String geomCol, String[] resultColumnIds, int srid, double RW, double HW) throws WFGException {
    	// The three queries differ only in the operator. All of them use the schema set in init.
    	return service.execute(schema, table, geomCol, resultColumnIds, srid, RW, HW, WFGeometryRelationService.Operator.CONTAINS);
    }

    /**
     * Zugriff auf touch
     * @param table Tabelle z.B. "POSTLEITZAHLEN"
     */
    public WFGeometryRelationService.EntityIterator touch(String table, String geomCol, String[] resultColumnIds, int srid, double RW, double HW) throws WFGException {
    	return service.execute(schema, table, geomCol, resultColumnIds, srid, RW, HW, WFGeometryRelationService.Operator.TOUCH);
    }
    
    /**
     * Zugriff auf anyinteract
     * @param table Tabelle z.B. "POSTLEITZAHLEN"
     */
    public WFGeometryRelationService.EntityIterator anyinteract(String table, String geomCol, String[] resultColumnIds, int srid, double RW, double HW) throws WFGException {
    	return service.execute(schema, table, geomCol, resultColumnIds, srid, RW, HW, WFGeometryRelationService.Operator.ANYINTERACT);
    }
}
