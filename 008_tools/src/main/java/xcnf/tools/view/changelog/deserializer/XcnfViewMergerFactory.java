/*
 * Supplies the Oracle section deserializers. Each row write goes to the base class's merge, and
 * forms get their own merger, while every other section keeps the base class's deserializer.
 */
package xcnf.tools.view.changelog.deserializer;

import java.util.Optional;

import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Table;

/**
 * Writes every section with merge statements (Oracle).
 */
final class XcnfViewMergerFactory extends AbstractXcnfViewDeserializerFactory {

    XcnfViewMergerFactory(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
        // Same flags as the upserter factory; only the write path and the forms deserializer
        // differ.
        super(changeLogDeserializer, false, false);
    }

    @Override
    protected int write(final Table table, final Column[] columns, final Object[] values, final boolean insert, final boolean update) {
        return merge(table, columns, values, insert, update);
    }

    @Override
    public Optional<XcnfViewFormsDeserializer> newXcnfViewFormsDeserializer() {
        return Optional.of(new XcnfViewFormsMerger(changeLogDeserializer));
    }
}
