/*
 * Shows a view's rows in the GIS. parseParams reads three whitespace-separated column names (east,
 * north, label) left over after parent parsing and resolves them to view-model indexes. init
 * passes these indexes and the model's key columns to the GIS helper. It then adds the helper's
 * show-all and show-selection actions to the context menu. parseParams has to run before init,
 * since the indexes stay -1 until then.
 */
package de.fendedor.iitb.imt.c4x;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

import java.util.Iterator;

import javax.swing.Action;

import xcnf.core.view.panel.SimpleViewPanel;

public class GisViewPanel extends SimpleViewPanel {

	private static final long serialVersionUID = 1L;
	protected final BusinessObjectViewPanelGISHelper boViewPanelGISHelper;
	/**
	 * -1 until parseParams resolves the column names.
	 */
	private int rwColumnIndex = -1;
	private int hwColumnIndex = -1;
	private int labelColumnIndex = -1;

	public GisViewPanel() {
		super();
		boViewPanelGISHelper = new BusinessObjectViewPanelGISHelper(this);
	}

	@Override
    public void parseParams(String params) {
        // A null remainder from the parent parsing means the three column names are absent.
        String childParams = parseParams4Parents(params);
        if (childParams == null) {
            throw new IllegalArgumentException("Missing parameters: <RW> <HW> <LABEL>");
        }

        // parse params: <RW> <HW> <LABEL> column names
        final Iterator<String> childParamsIterator = Splitter.on(CharMatcher.whitespace()).omitEmptyStrings().split(childParams).iterator();
        rwColumnIndex = resolveParameterizableColumnFrom(childParamsIterator,"RW");
        hwColumnIndex = resolveParameterizableColumnFrom(childParamsIterator,"HW");
        labelColumnIndex = resolveParameterizableColumnFrom(childParamsIterator,"LABEL");
    }
    
    /**
     * Takes the next token as a column name. Throws IllegalArgumentException if the token is
     * missing or the view model has no such column (findColumn returns -1).
     */
    private int resolveParameterizableColumnFrom(final Iterator<String> childParamsIterator, String parameterName) {
        if (!childParamsIterator.hasNext()) {
            throw new IllegalArgumentException("Expected parameter <" + parameterName + "> not found.");
        }
        String columnName = childParamsIterator.next();
        int columnIndex = getViewModel().findColumn(columnName); 
        if (columnIndex==-1){
            throw new IllegalArgumentException("Column " + columnName + " defined by parameter <" + parameterName + "> not found.");            
        }
        return columnIndex;
	}

    @Override
	public void init() {
		super.init();
		// Key columns come from the view model; coordinate and label indexes come from
		// parseParams.
		this.boViewPanelGISHelper.setKeyColumns(getViewModel().getKeyIndizes());
		this.boViewPanelGISHelper.setEastColumn(this.rwColumnIndex);
		this.boViewPanelGISHelper.setNorthColumn(this.hwColumnIndex);
		this.boViewPanelGISHelper.setLabelColumn(this.labelColumnIndex);
		
		// The separator keeps the GIS actions apart from the existing menu entries.
		getContextMenu().addSeparator();
		getContextMenu().add(getShowAllInGISAction());
		getContextMenu().add(getShowSelectionInGISAction());
	}
	
	/**
	 * Delegates to the helper, which holds the configured columns.
	 */
	public Action getShowAllInGISAction() {
		return this.boViewPanelGISHelper.getShowAllInGISAction();
	}

	public Action getShowSelectionInGISAction() {
		return this.boViewPanelGISHelper.getShowSelectionInGISAction();
	}

}
