/*
 * Writes the pivot profiles of one view. serializeChangeLogChildren queries them into a field and
 * calls the inherited writing only when there are any. The inherited writing calls back into
 * serializeView, which reads the field while it is set.
 */
package xcnf.tools.view.changelog.serializer;

import java.io.IOException;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes the change set "&lt;view&gt;-PIVOT" with the view's pivot profiles of all owners; a view
 * without any gets none.
 */
final class XcnfViewPivotSerializer extends XcnfViewChangeSetSerializer {

    private List<? extends XcnfPojo> pivots;

    XcnfViewPivotSerializer(XcnfSerializerContext serializerContext, XMLStreamWriter xmlStreamWriter) {
        super(serializerContext, xmlStreamWriter);
    }

    @Override
    String getChangesetId(String targetViewName) {
        return targetViewName + '-' + StandardSerializeOption.PIVOT;
    }

    @Override
    protected void serializeChangeLogChildren(String viewName, String targetViewName) throws IOException {
        // queryPivots takes only the view name, so no option narrows the owners.
        pivots = queryPivots(viewName);
        try {
            if (!pivots.isEmpty()) {
                super.serializeChangeLogChildren(viewName, targetViewName);
            }
        } finally {
            // Clearing the field in finally releases the list even when writing throws.
            pivots = null;
        }
    }

    /**
     * Both the source name and the target name are passed on, and pivots is set only during
     * serializeChangeLogChildren.
     */
    @Override
    protected void serializeView(String viewName, String targetViewName) throws XMLStreamException, IllegalAccessException {
        serializePivots(viewName, targetViewName, pivots);
    }
}
