package xcnf.tools.view.changelog.deserializer;

import java.util.Optional;

/**
 * Supplies the deserializers of the sections of a change set, each writing in one way (merge,
 * insert or update, nothing at all). An empty section deserializer means the section is skipped
 * and counts as equal; an empty recorder means nothing is recorded.
 */
interface XcnfViewDeserializerFactory {

    Optional<XcnfChangelogRecorder> newXcnfChangelogRecorder();

    Optional<XcnfViewConfigurationDeserializer> newXcnfViewConfigurationDeserializer();

    Optional<XcnfViewTablesDeserializer> newXcnfViewTablesDeserializer();

    Optional<XcnfViewKeysDeserializer> newXcnfViewKeysDeserializer();

    Optional<XcnfViewCapabilitiesDeserializer> newXcnfViewCapabilitiesDeserializer();

    Optional<XcnfViewColumnsDeserializer> newXcnfViewColumnsDeserializer();

    Optional<XcnfViewLinksDeserializer> newXcnfViewLinksDeserializer();

    Optional<XcnfViewCriteriasDeserializer> newXcnfViewCriteriasDeserializer();

    Optional<XcnfViewFormsDeserializer> newXcnfViewFormsDeserializer();

    Optional<XcnfViewPropertiesDeserializer> newXcnfViewPropertiesDeserializer();

    Optional<XcnfViewKeylistsDeserializer> newXcnfViewKeylistsDeserializer();

    Optional<XcnfViewLayoutDeserializer> newXcnfViewLayoutDeserializer();

    Optional<XcnfViewParameterDeserializer> newXcnfViewParameterDeserializer();

    Optional<XcnfViewPivotDeserializer> newXcnfViewPivotDeserializer();
}
