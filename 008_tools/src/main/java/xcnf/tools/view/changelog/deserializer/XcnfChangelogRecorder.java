/*
 * Contract for persisting one changelog entry after it has been applied.
 */
package xcnf.tools.view.changelog.deserializer;

interface XcnfChangelogRecorder {
    void record(final Changelog changes);
}
