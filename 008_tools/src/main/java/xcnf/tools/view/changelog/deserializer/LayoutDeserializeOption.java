package xcnf.tools.view.changelog.deserializer;

/**
 * ANY: handle the layouts of every profile, not only the default profile.
 */
public enum LayoutDeserializeOption implements DeserializeOption {
    ANY
}
