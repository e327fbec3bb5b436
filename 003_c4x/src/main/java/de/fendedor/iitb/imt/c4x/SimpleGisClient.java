package de.fendedor.iitb.imt.c4x;

import javax.swing.JMenuBar;

import xcnf.core.context.ViewContext;

/**
 * Implementation of {@link de.fendedor.iitb.imt.c4x.GisClient} to use in applications
 * without any special GIS integration.
 */
public final class SimpleGisClient extends AbstractGisClient {

    public SimpleGisClient(final ViewContext viewContext) {
        super(viewContext);
    }

    @Override
    public JMenuBar getMenuBarExtensions() {
        // null means this client adds no menu bar extensions.
        return null;
    }

}
