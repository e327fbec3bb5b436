package xcnf.tools.view.changelog.serializer;

/**
 * ANY: write the layouts of every profile and context, not only the default profile.
 */
public enum LayoutSerializeOption implements SerializeOption {
    ANY
}
