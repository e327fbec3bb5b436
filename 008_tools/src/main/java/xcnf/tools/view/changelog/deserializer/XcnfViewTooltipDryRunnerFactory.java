package xcnf.tools.view.changelog.deserializer;

import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Table;

/**
 * Compares the tooltips of columns, links and forms and writes, clears and records nothing.
 */
final class XcnfViewTooltipDryRunnerFactory extends AbstractXcnfViewDeserializerFactory {

    XcnfViewTooltipDryRunnerFactory(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
        super(changeLogDeserializer, true, true);
    }

    @Override
    protected int write(final Table table, final Column[] columns, final Object[] values, final boolean insert, final boolean update) {
        return 0;
    }
}
