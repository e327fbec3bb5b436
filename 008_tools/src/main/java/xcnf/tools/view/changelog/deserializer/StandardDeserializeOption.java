package xcnf.tools.view.changelog.deserializer;

/**
 * General deserialization options.
 */
public enum StandardDeserializeOption implements DeserializeOption {
    /** Write view layouts. */
    LAYOUT,
    /** Write even where the stored metadata is the same or already present. */
    OVERRIDE,
    /** Write view parameters. */
    PARAMETER,
    /** Write view pivots. */
    PIVOT,
    /** Compare and report only, write nothing. */
    DRY_RUN,
    /** Leave the relevant number of a view unset. */
    SKIP_RELEVANT,
    /** Leave the keylists alone. */
    SKIP_KEYLISTS
}
