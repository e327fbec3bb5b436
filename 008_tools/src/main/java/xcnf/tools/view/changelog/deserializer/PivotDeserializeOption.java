package xcnf.tools.view.changelog.deserializer;

/**
 * ANY: handle the pivots of every owner, not only those of the signed-in user.
 */
public enum PivotDeserializeOption implements DeserializeOption {
    ANY
}
