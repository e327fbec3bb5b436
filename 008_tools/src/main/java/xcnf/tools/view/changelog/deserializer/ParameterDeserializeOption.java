package xcnf.tools.view.changelog.deserializer;

/**
 * ANY: handle the parameters of every profile, not only the default profile.
 */
public enum ParameterDeserializeOption implements DeserializeOption {
    ANY
}
