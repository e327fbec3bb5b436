/*
 * Perla measurement validator that adds nothing to the inherited BioMesswertValidator behaviour.
 */
package perla.view.validator;

import wfis.view.validator.BioMesswertValidator;

public final class MesswertValidator extends BioMesswertValidator {
}
