package xcnf.tools.view.changelog.serializer;

import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * What the change-set serializers share during one serialization.
 */
interface XcnfSerializerContext {

    JdbcTemplate getJdbcTemplate();

    Set<SerializeOption> getOptions();

    /** The context attribute of each view's change sets; a view without one gets none. */
    Map<String, String> getViewNameToContextMap();

    /** The layout context to write, null for all. */
    String getLayoutContext();

    /** The layout profile to write, null for all. */
    Integer getLayoutProfile();
}
