package xcnf.tools.view.changelog.deserializer;

/**
 * Marker of the options that steer the deserialization of view change logs.
 */
public interface DeserializeOption {
}
