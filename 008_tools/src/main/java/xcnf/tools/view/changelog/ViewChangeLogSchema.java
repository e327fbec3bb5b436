package xcnf.tools.view.changelog;

import java.net.URL;
import java.util.Objects;

/**
 * The XML schema that view change logs are validated against when they are read.
 */
public final class ViewChangeLogSchema {

    private static final ViewChangeLogSchema INTERNAL = new ViewChangeLogSchema(Objects.requireNonNull(
            ViewChangeLogSchema.class.getResource("ViewChangeLog.xsd"), "ViewChangeLog.xsd not on the class path"));

    private final URL schema;

    private ViewChangeLogSchema(URL schema) {
        this.schema = schema;
    }

    /**
     * Returns the schema shipped with this package.
     */
    public static ViewChangeLogSchema internal() {
        return INTERNAL;
    }

    /**
     * Returns the location of the XSD; open it with {@link URL#openStream()}.
     */
    public URL schema() {
        return schema;
    }
}
