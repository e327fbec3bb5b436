/*
 * Supplies section deserializers that write each row through the base class's upsert. Unlike the
 * merger factory, it keeps the base class's forms deserializer.
 */
package xcnf.tools.view.changelog.deserializer;

import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Table;

/**
 * Writes every section by insert or update (databases other than Oracle).
 */
final class XcnfViewUpserterFactory extends AbstractXcnfViewDeserializerFactory {

    XcnfViewUpserterFactory(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
        // Same flags as the merger factory; only the write path differs.
        super(changeLogDeserializer, false, false);
    }

    @Override
    protected int write(final Table table, final Column[] columns, final Object[] values, final boolean insert, final boolean update) {
        return upsert(table, columns, values, insert, update);
    }
}
