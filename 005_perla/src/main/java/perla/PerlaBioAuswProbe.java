/*
 * Adapts BioAuswProbeGequa to PERLA by returning PERLA-specific view and link names and by
 * treating samples without M_TYP as running-water samples.
 */
package perla;

import wfis.perla.was.bio.BioAuswProbeGequa;

import xcnf.core.context.ViewContext;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.view.model.ViewModels;

final public class PerlaBioAuswProbe extends BioAuswProbeGequa {

	public PerlaBioAuswProbe(ViewContext context, ProgressTracker progressTracker) {
		super(context, progressTracker);
	}
	
	/**
	 * The view name and the link name both resolve to the same PERLA evaluation view.
	 */
	protected String getMesswertViewName() {
		return "PERLA_MESSWERT_AUSW";
	}
	
	protected String getMesswertLinkName() {
		return "PERLA_MESSWERT_AUSW";
	}
	
	/**
	 * The null check runs first, so the superclass test is consulted only when M_TYP has a value.
	 */
	@Override
	protected boolean isFliessgewaesserProbe(int rowProbe) {
		// Proben ohne M_TYP gelten als Fliessgewaesserproben.
		return ViewModels.getValueAt(myAuswModel.getMasterModel(), rowProbe, "M_TYP", Number.class) == null || super.isFliessgewaesserProbe(rowProbe);
	}

    protected String getProbeAuswViewName() {
        return "PERLA_PROBE_AUSW";
    }

}
