/*
 * Supplies section deserializers for a dry run. Its constructor flags differ from the tooltip dry
 * runner's only in the first value, and every row write is a no-op.
 */
package xcnf.tools.view.changelog.deserializer;

import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Table;

/**
 * Compares every section and writes, clears and records nothing.
 */
final class XcnfViewDryRunnerFactory extends AbstractXcnfViewDeserializerFactory {

    XcnfViewDryRunnerFactory(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
        super(changeLogDeserializer, false, true);
    }

    @Override
    protected int write(final Table table, final Column[] columns, final Object[] values, final boolean insert, final boolean update) {
        return 0;
    }
}
