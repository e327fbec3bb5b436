package alriren.build;

/**
 * An element of the UI descriptor that hands itself to the matching visit method of a visitor.
 */
public interface Visitable {

    Object accept(Visitor visitor, Object data) throws Exception;

}
