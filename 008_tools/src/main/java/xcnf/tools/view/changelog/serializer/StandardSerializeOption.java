package xcnf.tools.view.changelog.serializer;

/**
 * The sections written per view; the name also serves as suffix of a change set id.
 */
public enum StandardSerializeOption implements SerializeOption {
    VIEW,
    LAYOUT,
    PARAMETER,
    PIVOT
}
