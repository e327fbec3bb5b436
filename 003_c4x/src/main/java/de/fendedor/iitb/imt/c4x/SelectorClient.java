package de.fendedor.iitb.imt.c4x;

import java.awt.Window;

import wfg.api.WFGException;
import wfg.api.WFGSelectorSystem;

/**
 * A client to use WORLDFIP Selector from other product modules
 */
public interface SelectorClient {

    /**
     * Initializes the client. May be called multiple times.
     */
    public void init() throws WFGException;
    
    /**
     * Provides access to the underlying selector service
     */
    public WFGSelectorSystem getSelectorSystem() throws WFGException;
    
    /**
     * Shows the selector dialog. May be called multiple times.
     * 
     * If owner is provided, it will be located in a suitable position above the given owner. 
     * The current version always uses the bottom.
     */
    public void show(Window owner) throws WFGException;

}
