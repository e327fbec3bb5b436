package wfis.perla.was.bio;

import was.bio.BioAuswProbe;
import was.bio.BioAusws;

import xcnf.core.context.ViewContext;
import xcnf.core.swing.progress.ProgressTracker;

/**
 * The evaluation of PERLA's probes: a probe is taken at flowing water when its site's type says
 * so. The views it reads and writes are named by the subclass.
 */
public abstract class BioAuswProbeGequa extends BioAuswProbe {

	protected BioAuswProbeGequa(ViewContext context, ProgressTracker progressTracker) {
		super(context, progressTracker);
	}

	@Override
	protected boolean isFliessgewaesserProbe(int rowProbe) {
		return BioAusws.isFliessgewaesserProbe(myAuswModel.getMasterModel(), rowProbe);
	}

}
