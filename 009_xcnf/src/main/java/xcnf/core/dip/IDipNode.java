package xcnf.core.dip;

/**
 * A parsed DIP expression; it can be evaluated again and again, against the current values of
 * the params.
 */
public interface IDipNode {

  IDipValue evaluate(IParams params) throws DipException;

}
