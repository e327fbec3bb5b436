package xcnf.tools.view.changelog.serializer;

/**
 * ANY: write the parameters of every profile and context, not only the default profile.
 */
public enum ParameterSerializeOption implements SerializeOption {
    ANY
}
