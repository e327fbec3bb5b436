package xcnf.core.view.validator;

import xcnf.core.view.model.ViewModel;

/**
 * Checks a view's rows before they are stored (class named in XCNF_VIEW.VALIDATOR). A result
 * other than 0 refuses the save with {@link #myMsg} as the message.
 */
public abstract class AbstractValidator {

	protected String myMsg;

	/** 0 when the rows may be stored, 1 when not (then {@link #myMsg} says why). */
	public abstract int validate(ViewModel model);

	public String getMessage() {
		return myMsg;
	}

}
