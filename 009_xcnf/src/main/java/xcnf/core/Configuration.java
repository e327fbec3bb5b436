package xcnf.core;

/**
 * Constants of the XCNF framework.
 */
public interface Configuration {

	/** PROFILE_NR of a view's default layout (XCNF_VIEW_LAYOUT), which user layouts never replace. */
	Integer DEFAULT_LAYOUT_PROFILE_NR = 0;

}
