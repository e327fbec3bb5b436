/*
 * Records each applied changelog as one row in the xcnf_viewchangelog table, using the JDBC
 * template of the changelog deserializer it is given. The insert statement is built lazily once
 * from COLUMNS. The value array must follow COLUMNS order, except that orderexecuted, which is
 * declared with a sequence expression, has no matching value.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.Suppliers;

import java.util.Objects;
import java.util.function.Supplier;

import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;

final class StandardXcnfChangelogRecorder implements XcnfChangelogRecorder {

    private static final Table TABLE = Table.of("xcnf_viewchangelog");
    private static final Column[] COLUMNS = {Column.of(TABLE, "author"),
            Column.of(TABLE, "filename"), Column.of(TABLE, "dateexecuted"),
            Column.of(TABLE, "orderexecuted", null, "xcnf_viewchangelog_s.nextval"),
            Column.of(TABLE, "exectype"), Column.of(TABLE, "md5sum"), Column.of(TABLE, "description"),
            Column.of(TABLE, "comments"), Column.of(TABLE, "tag"), Column.of(TABLE, "xcnf"),
            Column.of(TABLE, "contexts"), Column.of(TABLE, "labels"),
            Column.of(TABLE, "deployment_id"),
            Column.of(TABLE, "id", null, true)};

    /**
     * Memoized, so the SQL string is built on first use and reused for every later insert.
     */
    private static final Supplier<String> INSERT_XCNF_VIEWCHANGELOG_SQL = Suppliers
            .memoize(() -> Queries.insertQueryOf(TABLE, COLUMNS));

    private final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer;

    StandardXcnfChangelogRecorder(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
        this.changeLogDeserializer = changeLogDeserializer;
    }

    @Override
    public void record(final Changelog changes) {
        // Each call inserts exactly one row with positional parameters.
        changeLogDeserializer.getJdbcTemplate().update(INSERT_XCNF_VIEWCHANGELOG_SQL.get(),
                viewchangelogValuesOf(changes));
    }

    private static Object[] viewchangelogValuesOf(final Changelog changes) {
        // Thirteen values in COLUMNS order with orderexecuted skipped. exectype is stored as its
        // string form, and a null id throws before any SQL runs.
        return new Object[]{
                changes.author,
                changes.filename,
                changes.dateexecuted,
                changes.exectype == null ? null : changes.exectype.toString(),
                changes.md5sum,
                changes.description,
                changes.comments,
                changes.tag,
                changes.xcnf,
                changes.contexts,
                changes.labels,
                changes.deploymentId,
                Objects.requireNonNull(changes.id)
        };
    }

}
