/*
 * Names of the PERLA_PHYSIOGRAFIE_FL_XBIO view and its BY and TH variants, shared as constants.
 */
package perla.view;

public interface ViewConstants {

	public static final String PERLA_PHYSIOGRAFIE_FL_XBIO_VIEW_NAME = "PERLA_PHYSIOGRAFIE_FL_XBIO";
	public static final String PERLA_PHYSIOGRAFIE_FL_XBIO_BY_VIEW_NAME = "PERLA_PHYSIOGRAFIE_FL_XBIO_BY";
	public static final String PERLA_PHYSIOGRAFIE_FL_XBIO_TH_VIEW_NAME = "PERLA_PHYSIOGRAFIE_FL_XBIO_TH";

}
