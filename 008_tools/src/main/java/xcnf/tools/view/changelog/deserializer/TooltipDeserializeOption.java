package xcnf.tools.view.changelog.deserializer;

/**
 * Tooltip handling: write only the tooltips, or everything but them.
 */
public enum TooltipDeserializeOption implements DeserializeOption {
    ONLY,
    SKIP
}
