package xcnf.core.view;

/**
 * The bits of XCNF_VIEW.PROPERTIES.
 */
public final class ViewProperties {

	/**
	 * The option bits (keys of keylist XCNF_SL_OPTION); the bits above them are the property types
	 * of the view's XCNF_PROPERTY rows (keylist XCNF_SL_PROPERTY).
	 */
	public static final int OPTIONS_MASK = 0xFF;

	private ViewProperties() {
	}

}
