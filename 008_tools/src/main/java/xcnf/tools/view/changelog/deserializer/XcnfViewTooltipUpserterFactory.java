package xcnf.tools.view.changelog.deserializer;

import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Table;

/**
 * Updates only the tooltips of columns, links and forms (databases other than Oracle).
 */
final class XcnfViewTooltipUpserterFactory extends AbstractXcnfViewDeserializerFactory {

    XcnfViewTooltipUpserterFactory(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
        super(changeLogDeserializer, true, false);
    }

    @Override
    protected int write(final Table table, final Column[] columns, final Object[] values, final boolean insert, final boolean update) {
        return upsert(table, columns, values, insert, update);
    }
}
