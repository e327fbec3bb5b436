/*
 * Hands out one deserializer per section of a view description, each an anonymous subclass that
 * turns an element into column values and passes them to the abstract write. Subclasses pick the
 * write strategy, and merge and upsert are the two ready-made ones. Nested sections are written by
 * a child deserializer that is created once per parent and called right after the parent's row,
 * with their row counts added together. The tooltipsOnly and dryRun flags are fixed at
 * construction and decide which deserializers exist, whether rows may be inserted and whether the
 * clear steps run.
 */
package xcnf.tools.view.changelog.deserializer;

import java.util.Arrays;
import java.util.Optional;
import java.util.stream.IntStream;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SqlTypeValue;

import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.tools.view.changelog.ViewDescription;
import xcnf.tools.view.changelog.ViewLayouts;
import xcnf.tools.view.changelog.ViewParameters;
import xcnf.tools.view.changelog.ViewPivots;
import xcnf.tools.view.changelog.deserializer.XcnfDeserializer.ChangeLogDeserializer;

/**
 * The section deserializers of the factories: each writes a row, given as the values of the
 * section's columns in their order, through {@link #write}, which a factory implements as a merge
 * (Oracle), an insert or update (other databases) or nothing (dry run). A dry run clears nothing
 * and records nothing; with tooltips only, just the tooltips of columns, links and forms are
 * compared and updated.
 */
abstract class AbstractXcnfViewDeserializerFactory implements XcnfViewDeserializerFactory {

    /**
     * Shared by every deserializer built here; it supplies the JdbcTemplate that merge and upsert
     * run their statements through.
     */
    protected final ChangeLogDeserializer changeLogDeserializer;
    private final boolean tooltipsOnly;
    private final boolean dryRun;

    AbstractXcnfViewDeserializerFactory(final ChangeLogDeserializer changeLogDeserializer, final boolean tooltipsOnly, final boolean dryRun) {
        this.changeLogDeserializer = changeLogDeserializer;
        this.tooltipsOnly = tooltipsOnly;
        this.dryRun = dryRun;
    }

    /**
     * Writes the row: inserts it when it is missing and insert is set, updates it when it exists
     * and update is set. Returns the number of rows written.
     */
    protected abstract int write(Table table, Column[] columns, Object[] values, boolean insert, boolean update);

    /** One merge statement: the Oracle way. */
    protected final int merge(final Table table, final Column[] columns, final Object[] values, final boolean insert, final boolean update) {
        // Values and SQL types are bound in column order. The insert and update flags go to the
        // query builder, and the result is the update count from JdbcTemplate.
        return changeLogDeserializer.getJdbcTemplate().update(Queries.mergeFromDualQueryOf(table, columns, insert, update), values, sqlTypesOf(columns));
    }

    /** Counts the row by its key, then inserts or updates it: the way of databases without merge. */
    protected final int upsert(final Table table, final Column[] columns, final Object[] values, final boolean insert, final boolean update) {
        // Needs the primary key columns to identify the row. For columns A (key), B and C (key),
        // keys becomes [0, 2] and others becomes [1].
        final JdbcTemplate jdbcTemplate = changeLogDeserializer.getJdbcTemplate();
        final int[] sqlTypes = sqlTypesOf(columns);
        final int[] keys = IntStream.range(0, columns.length).filter(i -> columns[i].isPrimaryKey()).toArray();
        final int[] others = IntStream.range(0, columns.length).filter(i -> !columns[i].isPrimaryKey()).toArray();
        // The exists query binds only the key values and their types, in key order: values[0] and
        // values[2] in that example. A count of 0 means the row is missing.
        if (jdbcTemplate.queryForObject(Queries.existsQueryOf(table, columns), select(values, keys), select(sqlTypes, keys), Integer.class) == 0) {
            // A missing row is inserted with all values in column order, or left alone with 0
            // returned when insert is off.
            return insert ? jdbcTemplate.update(Queries.insertQueryOf(table, columns), values, sqlTypes) : 0;
        }
        // update binds the value columns, then the key columns
        final int[] order = IntStream.concat(Arrays.stream(others), Arrays.stream(keys)).toArray();
        // In the example the order is [1, 0, 2], binding B and then A and C. When update is off an
        // existing row is left as it is and 0 is returned.
        return update ? jdbcTemplate.update(Queries.updateQueryOf(table, columns), select(values, order), select(sqlTypes, order)) : 0;
    }

    /**
     * A column without a SQL type gets TYPE_UNKNOWN, which leaves JdbcTemplate to derive the type
     * from the value.
     */
    private static int[] sqlTypesOf(final Column[] columns) {
        return Arrays.stream(columns).mapToInt(column -> column.getSqlType().map(type -> type.getVendorTypeNumber().intValue()).orElse(SqlTypeValue.TYPE_UNKNOWN)).toArray();
    }

    /**
     * Returns the entries at the given positions in the positions' order, so it can both filter
     * and reorder. For example, values [a, b, c] with positions [1, 0, 2] give [b, a, c].
     */
    private static Object[] select(final Object[] values, final int[] positions) {
        return Arrays.stream(positions).mapToObj(i -> values[i]).toArray();
    }

    private static int[] select(final int[] values, final int[] positions) {
        return Arrays.stream(positions).map(i -> values[i]).toArray();
    }

    /**
     * Under tooltipsOnly, sections that have no tooltip handling yield an empty Optional, so
     * callers skip them entirely.
     */
    private <T> Optional<T> standard(final T deserializer) {
        return tooltipsOnly ? Optional.empty() : Optional.of(deserializer);
    }

    @Override
    public Optional<XcnfChangelogRecorder> newXcnfChangelogRecorder() {
        // A dry run gets no recorder, so no changelog entry is written for it.
        return dryRun ? Optional.empty() : Optional.of(new StandardXcnfChangelogRecorder(changeLogDeserializer));
    }

    @Override
    public Optional<XcnfViewConfigurationDeserializer> newXcnfViewConfigurationDeserializer() {
        return standard(new XcnfViewConfigurationDeserializer(changeLogDeserializer) {
            @Override
            public int deserialize(final String viewName, final Integer relevant, final ViewDescription.Configuration viewConfiguration) {
                // Configuration rows are both inserted and updated, and this section has no clear
                // step to override.
                return write(TABLE, columns, configurationValuesOf(viewName, relevant, viewConfiguration), true, true);
            }
        });
    }

    @Override
    public Optional<XcnfViewTablesDeserializer> newXcnfViewTablesDeserializer() {
        return standard(new XcnfViewTablesDeserializer(changeLogDeserializer) {
            @Override
            public void clear(final String viewName) {
                // Without the delete, a dry run leaves the existing rows in place while the writes
                // that follow go through write as usual. The same guard recurs in each clear
                // override below.
                if (!dryRun) {
                    super.clear(viewName);
                }
            }

            @Override
            protected int deserialize(final String viewName, final ViewDescription.Tables.Table table) {
                return write(TABLE, COLUMNS, tableValuesOf(viewName, table), true, true);
            }
        });
    }

    @Override
    public Optional<XcnfViewKeysDeserializer> newXcnfViewKeysDeserializer() {
        return standard(new XcnfViewKeysDeserializer(changeLogDeserializer) {
            @Override
            public void clear(final String viewName) {
                if (!dryRun) {
                    super.clear(viewName);
                }
            }

            @Override
            protected int deserialize(final String viewName, final ViewDescription.Keys.Key key) {
                return write(TABLE, COLUMNS, keyValuesOf(viewName, key), true, true);
            }
        });
    }

    @Override
    public Optional<XcnfViewCapabilitiesDeserializer> newXcnfViewCapabilitiesDeserializer() {
        return standard(new XcnfViewCapabilitiesDeserializer(changeLogDeserializer) {
            @Override
            public void clear(final String viewName) {
                if (!dryRun) {
                    super.clear(viewName);
                }
            }

            @Override
            protected int deserialize(final String viewName, final ViewDescription.Capabilities.Capability capability) {
                return write(TABLE, COLUMNS, capabilityValuesOf(viewName, capability), true, true);
            }
        });
    }

    @Override
    public Optional<XcnfViewColumnsDeserializer> newXcnfViewColumnsDeserializer() {
        // The tooltip variants pass insert as false, so only rows that already exist are updated
        // and an unknown column is never added.
        if (tooltipsOnly) {
            return Optional.of(new XcnfViewTooltipColumnsDeserializer(changeLogDeserializer) {
                @Override
                protected int deserialize(final String viewName, final ViewDescription.Columns.Column column) {
                    return write(TABLE, columns(), columnValuesOf(viewName, column), false, true);
                }
            });
        }
        return Optional.of(new XcnfViewCommonColumnsDeserializer(changeLogDeserializer) {
            // Built once per columns deserializer and reached by the base class through the getter
            // below, so every column reuses the same capabilities writer.
            private final XcnfViewColumnCapabilitiesDeserializer columnCapabilitiesDeserializer = newXcnfViewColumnCapabilitiesDeserializer();

            @Override
            protected XcnfViewColumnCapabilitiesDeserializer getXcnfViewColumnCapabilitiesDeserializer() {
                return columnCapabilitiesDeserializer;
            }

            @Override
            public void clear(final String viewName, final ViewDescription.Columns viewColumns) {
                if (!dryRun) {
                    super.clear(viewName, viewColumns);
                }
            }

            @Override
            protected int deserialize(final String viewName, final ViewDescription.Columns.Column column) {
                // The count is the column's own row plus the capability rows written for it.
                return write(TABLE, columns(), columnValuesOf(viewName, column), true, true)
                        + columnCapabilitiesDeserializer.deserialize(viewName, column.getColumnName(), column.getColumnCapabilities());
            }
        });
    }

    /**
     * Not exposed as a factory method, so column capabilities are written only through the common
     * columns deserializer and never in tooltip mode.
     */
    private XcnfViewColumnCapabilitiesDeserializer newXcnfViewColumnCapabilitiesDeserializer() {
        return new XcnfViewColumnCapabilitiesDeserializer(changeLogDeserializer) {
            @Override
            protected int deserialize(final String viewName, final String columnName, final ViewDescription.Columns.Column.ColumnCapabilities.ColumnCapability capability) {
                return write(TABLE, COLUMNS, columnCapabilityValuesOf(viewName, columnName, capability), true, true);
            }
        };
    }

    @Override
    public Optional<XcnfViewLinksDeserializer> newXcnfViewLinksDeserializer() {
        if (tooltipsOnly) {
            return Optional.of(new XcnfViewTooltipLinksDeserializer(changeLogDeserializer) {
                @Override
                protected int deserialize(final String masterViewName, final ViewDescription.Links.Link link) {
                    // Insert is false here as well: a link missing from the table is skipped, and
                    // an existing one only has its tooltip updated.
                    return write(TABLE, columns(), linkValuesOf(masterViewName, link), false, true);
                }
            });
        }
        return Optional.of(new XcnfViewCommonLinksDeserializer(changeLogDeserializer) {
            // One link columns writer per links deserializer, reused for every link.
            private final XcnfViewLinkColumnsDeserializer linkColumnsDeserializer = newXcnfViewLinkColumnsDeserializer();

            @Override
            protected XcnfViewLinkColumnsDeserializer getXcnfViewLinkColumnsDeserializer() {
                return linkColumnsDeserializer;
            }

            @Override
            public void clear(final String masterViewName, final ViewDescription.Links viewLinks) {
                if (!dryRun) {
                    super.clear(masterViewName, viewLinks);
                }
            }

            @Override
            protected int deserialize(final String masterViewName, final ViewDescription.Links.Link link) {
                // Adds the link columns written for this link to the link's own row count.
                return write(TABLE, columns(), linkValuesOf(masterViewName, link), true, true)
                        + linkColumnsDeserializer.deserialize(masterViewName, link.getLinkName(), link.getLinkColumns());
            }
        });
    }

    /**
     * Reached only through the common links deserializer, which calls it after each link row.
     */
    private XcnfViewLinkColumnsDeserializer newXcnfViewLinkColumnsDeserializer() {
        return new XcnfViewLinkColumnsDeserializer(changeLogDeserializer) {
            @Override
            protected int deserialize(final String masterViewName, final String linkName, final ViewDescription.Links.Link.LinkColumns.LinkColumn linkColumn) {
                return write(TABLE, COLUMNS, linkColumnValuesOf(masterViewName, linkName, linkColumn), true, true);
            }
        };
    }

    @Override
    public Optional<XcnfViewCriteriasDeserializer> newXcnfViewCriteriasDeserializer() {
        return standard(new XcnfViewCriteriasDeserializer(changeLogDeserializer) {
            @Override
            public void clear(final String viewName) {
                if (!dryRun) {
                    super.clear(viewName);
                }
            }

            @Override
            protected int deserialize(final String viewName, final ViewDescription.Criterias.Criteria criteria) {
                return write(TABLE, COLUMNS, criteriaValuesOf(viewName, criteria), true, true);
            }
        });
    }

    @Override
    public Optional<XcnfViewFormsDeserializer> newXcnfViewFormsDeserializer() {
        if (tooltipsOnly) {
            return Optional.of(new XcnfViewTooltipFormsDeserializer(changeLogDeserializer) {
                @Override
                protected int deserialize(final String viewName, final ViewDescription.Forms.Form form) {
                    // Forms in tooltip mode are only updated, never inserted.
                    return write(TABLE, columns(), formValuesOf(viewName, form), false, true);
                }
            });
        }
        return Optional.of(new XcnfViewCommonFormsDeserializer(changeLogDeserializer) {
            @Override
            public void clear(final String viewName, final ViewDescription.Forms viewForms) {
                if (!dryRun) {
                    super.clear(viewName, viewForms);
                }
            }

            @Override
            protected int deserialize(final String viewName, final ViewDescription.Forms.Form form) {
                return write(TABLE, columns(), formValuesOf(viewName, form), true, true);
            }
        });
    }

    @Override
    public Optional<XcnfViewPropertiesDeserializer> newXcnfViewPropertiesDeserializer() {
        return standard(new XcnfViewPropertiesDeserializer(changeLogDeserializer) {
            @Override
            public void clear(final String viewName) {
                if (!dryRun) {
                    super.clear(viewName);
                }
            }

            @Override
            protected int deserialize(final String viewName, final ViewDescription.Properties.Property property) {
                return write(TABLE, COLUMNS, propertyValuesOf(viewName, property), true, true);
            }
        });
    }

    @Override
    public Optional<XcnfViewKeylistsDeserializer> newXcnfViewKeylistsDeserializer() {
        return standard(new XcnfViewKeylistsDeserializer(changeLogDeserializer) {
            @Override
            public void clear(final String viewName) {
                if (!dryRun) {
                    super.clear(viewName);
                }
            }

            @Override
            protected int deserialize(final String viewName, final ViewDescription.Keylists.Keylist keylist) {
                return write(TABLE, COLUMNS, keylistValuesOf(viewName, keylist), true, true);
            }
        });
    }

    @Override
    public Optional<XcnfViewLayoutDeserializer> newXcnfViewLayoutDeserializer() {
        return standard(new XcnfViewLayoutDeserializer(changeLogDeserializer) {
            @Override
            protected int deserialize(final String viewName, final ViewLayouts.Layout layout, final boolean override) {
                // A missing layout is always inserted, while an existing one is overwritten only
                // when override is true.
                return write(TABLE, COLUMNS, layoutValuesOf(viewName, layout), true, override);
            }
        });
    }

    @Override
    public Optional<XcnfViewParameterDeserializer> newXcnfViewParameterDeserializer() {
        return standard(new XcnfViewParameterDeserializer(changeLogDeserializer) {
            @Override
            protected int deserialize(final String viewName, final ViewParameters.Parameter parameter) {
                // Parameter rows are inserted or updated with no clear step, so rows absent from
                // the input stay in the table.
                return write(TABLE, COLUMNS, parameterValuesOf(viewName, parameter), true, true);
            }
        });
    }

    @Override
    public Optional<XcnfViewPivotDeserializer> newXcnfViewPivotDeserializer() {
        return standard(new XcnfViewPivotDeserializer(changeLogDeserializer) {
            // Created once per pivot deserializer. Its write count is discarded because the pivot
            // methods return nothing.
            private final XcnfViewPivotColumnsDeserializer pivotColumnsDeserializer = new XcnfViewPivotColumnsDeserializer(changeLogDeserializer) {
                @Override
                protected void deserialize(final String viewName, final String profileName, final int owner, final ViewPivots.Pivot.PivotColumns.PivotColumn pivotColumn) {
                    write(TABLE, COLUMNS, pivotColumnValuesOf(viewName, profileName, owner, pivotColumn), true, true);
                }
            };

            @Override
            protected XcnfViewPivotColumnsDeserializer getXcnfViewPivotColumnsDeserializer() {
                return pivotColumnsDeserializer;
            }

            @Override
            protected void deserialize(final String viewName, final ViewPivots.Pivot pivot) {
                // The pivot row is written before its columns, so the columns are replaced only
                // after the pivot itself is in place.
                write(TABLE, COLUMNS, pivotValuesOf(viewName, pivot), true, true);
                // replaces the pivot's columns: it deletes them first, which a dry run must not
                if (!dryRun) {
                    pivotColumnsDeserializer.deserialize(viewName, pivot);
                }
            }
        });
    }
}
