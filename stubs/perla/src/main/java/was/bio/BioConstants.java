// Stand-in for was.bio.BioConstants of the biological evaluation library PERLA uses (not part of
// this code base): the codes of site types and biocomponents.
package was.bio;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;

public final class BioConstants {

	/** The site type (MST_TYP) of flowing water; 2 is standing water. */
	public static final int MST_TYP_FL = 1;

	/** The biocomponent bits (BIOK_NR, BIOKOMPONENTE_NR) of macrozoobenthos. */
	public static final int MZB = 0x03;

	private BioConstants() {
	}

	/** Whether the site type in the column of the row is flowing water. */
	public static boolean isFl(ViewModel model, int row, String column) {
		return Integer.valueOf(MST_TYP_FL).equals(ViewModels.getValueAt(model, row, column, Integer.class));
	}

}
