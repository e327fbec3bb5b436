/*
 * Supplies the tooltip-only section deserializers for Oracle. Row writes go to merge and forms use
 * a tooltip forms merger; its constructor flags equal those of the tooltip upserter factory.
 */
package xcnf.tools.view.changelog.deserializer;

import java.util.Optional;

import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Table;

/**
 * Updates only the tooltips of columns, links and forms, with merge statements (Oracle).
 */
final class XcnfViewTooltipMergerFactory extends AbstractXcnfViewDeserializerFactory {

    XcnfViewTooltipMergerFactory(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
        super(changeLogDeserializer, true, false);
    }

    @Override
    protected int write(final Table table, final Column[] columns, final Object[] values, final boolean insert, final boolean update) {
        return merge(table, columns, values, insert, update);
    }

    @Override
    public Optional<XcnfViewFormsDeserializer> newXcnfViewFormsDeserializer() {
        return Optional.of(new XcnfViewTooltipFormsMerger(changeLogDeserializer));
    }
}
