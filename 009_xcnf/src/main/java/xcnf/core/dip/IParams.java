package xcnf.core.dip;

/**
 * What the names of a DIP expression stand for: the parser asks whether a name is known, the
 * evaluation reads its current value.
 */
public interface IParams {

  /** Tells whether the name stands for a value. */
  boolean hasParam(String name);

  /** Returns the current value of the name. */
  Object getParam(String name) throws DipException;

  /** Returns the current value that {@code ?} stands for. */
  Object getCurrentValue() throws DipException;

}
