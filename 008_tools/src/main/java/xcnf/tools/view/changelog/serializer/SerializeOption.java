package xcnf.tools.view.changelog.serializer;

/**
 * Marker of the options that steer the serialization of views into change logs.
 */
public interface SerializeOption {
}
