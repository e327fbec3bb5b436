/*
 * Writes the parameters of one view. serializeChangeLogChildren queries the rows into a field and
 * calls the inherited writing only when rows were found. The inherited writing then calls back
 * into serializeView, which reads that field. The field is non-null only during that call.
 */
package xcnf.tools.view.changelog.serializer;

import java.io.IOException;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import xcnf.core.Configuration;

/**
 * Writes the change set "&lt;view&gt;-PARAMETER" with the view's parameters of the default layout
 * profile (all profiles with {@link ParameterSerializeOption#ANY}); a view without any gets none.
 */
final class XcnfViewParameterSerializer extends XcnfViewChangeSetSerializer {

    private List<? extends XcnfPojo> parameters;

    XcnfViewParameterSerializer(XcnfSerializerContext serializerContext, XMLStreamWriter xmlStreamWriter) {
        super(serializerContext, xmlStreamWriter);
    }

    @Override
    String getChangesetId(String targetViewName) {
        return targetViewName + '-' + StandardSerializeOption.PARAMETER;
    }

    @Override
    protected void serializeChangeLogChildren(String viewName, String targetViewName) throws IOException {
        // With ParameterSerializeOption.ANY in the options the profile argument is null; otherwise
        // it is the default layout profile number. The second argument is always null here.
        parameters = queryParameters(viewName, null,
                serializerContext.getOptions().contains(ParameterSerializeOption.ANY) ? null : Configuration.DEFAULT_LAYOUT_PROFILE_NR);
        try {
            // An empty list skips the inherited writing, so this serializer writes nothing at all
            // for such a view.
            if (!parameters.isEmpty()) {
                super.serializeChangeLogChildren(viewName, targetViewName);
            }
        } finally {
            // Clearing the field in finally keeps the list from being held after the call, even
            // when writing throws.
            parameters = null;
        }
    }

    /**
     * This works only while serializeChangeLogChildren is running, because only then does the
     * parameters field hold the queried list.
     */
    @Override
    protected void serializeView(String viewName, String targetViewName) throws XMLStreamException, IllegalAccessException {
        serializeParameters(targetViewName, parameters);
    }
}
