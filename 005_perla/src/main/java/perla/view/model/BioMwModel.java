/*
 * Concrete AbstractBioMwModel that adds only a serial version id.
 */
package perla.view.model;

import was.AbstractBioMwModel;

public class BioMwModel extends AbstractBioMwModel {

	private static final long serialVersionUID = 1L;
	
}
