package xcnf.tools.view.changelog.serializer;

/**
 * LIST: also write a viewlist file that includes the change logs of all views written.
 */
public enum IncludeSerializeOption implements SerializeOption {
    LIST
}
