package xcnf.core.parser;

import xcnf.core.dip.DipException;

/**
 * Signals text that the XCNF statement parser cannot read. It is a DipException, since DIP
 * expressions are read with the same {@link Stream}.
 */
public class LexException extends DipException {

  private static final long serialVersionUID = 1L;

  public LexException(String message) {
    super(message);
  }

}
