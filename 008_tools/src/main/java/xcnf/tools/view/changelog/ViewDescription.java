/*
 * JAXB binding of the viewDescription element: one configuration plus up to nine sections, each a
 * wrapper element that holds a repeated row element. Unmarshalling fills the protected fields
 * directly through field access, since there are no setters. Code outside this package and its
 * subclasses reads through the getters, and can change content only through the live lists that
 * the wrapper getters hand out. Child elements are named after their fields and written in each
 * propOrder, while the names and profile numbers that identify a row are XML attributes. An absent
 * element leaves a wrapper-typed field null, and an absent int attribute leaves 0.
 */
package xcnf.tools.view.changelog;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The description of one view: its xcnf_view row and the rows of the other XCNF_* tables. Every section
 * but the configuration is left out when it has no rows, and its getter then returns null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "configuration", "tables", "keys", "capabilities", "columns", "links", "criterias", "forms",
        "properties", "keylists"
})
@XmlRootElement(name = "viewDescription")
public class ViewDescription {

    // Null only when the input has no configuration element; nothing in this class creates a
    // default instance, so a caller reading a partial document must check it before reading any
    // value.
    protected Configuration configuration;
    // Each section field is bound to a child element of the same name, e.g. tables, and is null
    // when that element is absent; the row list inside is reached only through the section object.
    protected Tables tables;
    protected Keys keys;
    protected Capabilities capabilities;
    protected Columns columns;
    protected Links links;
    protected Criterias criterias;
    protected Forms forms;
    protected Properties properties;
    // Last in propOrder, so marshalling writes the keylists section after the properties section.
    protected Keylists keylists;
    // Attributes are not listed in propOrder, which covers only element properties; required=true
    // marks the attribute in a generated schema, but JAXB unmarshalling alone does not reject a
    // document that lacks it, and the field then stays null.
    @XmlAttribute(name = "viewName", required = true)
    protected String viewName;
    // Optional: getRelevant returns null when the attribute is absent, so unboxing it to int
    // without a check throws NullPointerException.
    @XmlAttribute(name = "relevant")
    protected Integer relevant;

    // Returns the bound object itself, not a copy; the same instance comes back on every call.
    public Configuration getConfiguration() {
        return configuration;
    }

    // Null when the tables element is absent; when it is present, its getTable() never returns
    // null, even for an empty <tables/>.
    public Tables getTables() {
        return tables;
    }

    // Null when the keys element is absent, even though each Key it would hold carries required
    // attributes.
    public Keys getKeys() {
        return keys;
    }

    public Capabilities getCapabilities() {
        return capabilities;
    }

    // Null when the columns element is absent; otherwise the same wrapper is returned on every
    // call.
    public Columns getColumns() {
        return columns;
    }

    public Links getLinks() {
        return links;
    }

    public Criterias getCriterias() {
        return criterias;
    }

    public Forms getForms() {
        return forms;
    }

    public Properties getProperties() {
        return properties;
    }

    // Unlike the list getters inside the sections, these section getters never create an instance,
    // so a null stays null on every call.
    public Keylists getKeylists() {
        return keylists;
    }

    public String getViewName() {
        return viewName;
    }

    public Integer getRelevant() {
        return relevant;
    }

    // The xcnf_view row of the view. The elements follow the field order of XcnfViewConfigurationPojo;
    // parentView and childView are allowed by the schema but never read, so they are not bound.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "viewComment", "viewTitle", "shortTitle", "query", "containsWhere", "viewOrder",
            "insertStatements", "updateStatements", "deleteStatements", "viewKeys",
            "selectInterval", "selectMax", "panelType", "panelParams", "modelType", "modelParams",
            "selPanelType", "selPanelParams", "cmdPanelType", "cmdPanelParams", "validator",
            "updater", "creator", "viewTable", "selectFirst", "sortColumn", "dupColumns",
            "copyDesc", "pasteDesc", "newCascade", "wrapExport", "expertLevel", "keyType", "acSql",
            "deleteAllowed", "acTableIndex", "agentColumn", "configTable", "configFilter",
            "configMask", "configSelect", "selectButton", "exportButton", "saveLayout",
            "sortButton", "upDown", "expandReduce", "insertButton", "insertCopy", "deleteButton",
            "refreshButton", "copyButton", "pasteButton", "saveButton", "saveAction",
            "columnOptimized", "crossTable", "detailType", "tabbedPane", "stdButtons",
            "importAction", "histSpec", "customProps", "viewProperties", "uri", "viewConfiguration"
    })
    public static class Configuration {

        // Every configuration value is an optional child element; wrapper types are used so that
        // an absent element reads back as null rather than as false or 0, and a caller can tell
        // the two apart.
        protected String viewComment;
        protected String viewTitle;
        protected String shortTitle;
        // Plain element text, kept as it appears in the file with its line breaks and indentation;
        // nothing here parses or checks it.
        protected String query;
        // Boolean elements take the xs:boolean forms true, false, 1 and 0; an absent element gives
        // null.
        protected Boolean containsWhere;
        protected String viewOrder;
        protected String insertStatements;
        protected String updateStatements;
        protected String deleteStatements;
        protected String viewKeys;
        // Integer elements are parsed from their text as xs:int; an absent element gives null, not
        // 0.
        protected Integer selectInterval;
        protected Integer selectMax;
        // panelType and the other type and params strings are stored as plain text; this class
        // does not interpret or load anything they name.
        protected String panelType;
        protected String panelParams;
        protected String modelType;
        protected String modelParams;
        protected String selPanelType;
        protected String selPanelParams;
        protected String cmdPanelType;
        protected String cmdPanelParams;
        protected String validator;
        protected String updater;
        protected String creator;
        protected Boolean viewTable;
        protected Boolean selectFirst;
        protected String sortColumn;
        protected String dupColumns;
        protected String copyDesc;
        protected String pasteDesc;
        protected Boolean newCascade;
        protected Boolean wrapExport;
        // expertLevel and keyType are stored as read; no range is checked in this class.
        protected Integer expertLevel;
        protected Integer keyType;
        protected String acSql;
        protected Boolean deleteAllowed;
        protected Integer acTableIndex;
        protected String agentColumn;
        protected Boolean configTable;
        protected Boolean configFilter;
        protected Boolean configMask;
        protected Boolean configSelect;
        protected Boolean selectButton;
        protected Boolean exportButton;
        protected Boolean saveLayout;
        protected Boolean sortButton;
        protected Boolean upDown;
        protected Boolean expandReduce;
        protected Boolean insertButton;
        protected Boolean insertCopy;
        protected Boolean deleteButton;
        protected Boolean refreshButton;
        protected Boolean copyButton;
        protected Boolean pasteButton;
        protected Boolean saveButton;
        protected Boolean saveAction;
        protected Boolean columnOptimized;
        protected Boolean crossTable;
        protected Integer detailType;
        protected Boolean tabbedPane;
        protected Boolean stdButtons;
        protected String importAction;
        protected String histSpec;
        protected String customProps;
        // Integer element stored as read, null when absent.
        protected Integer viewProperties;
        protected String uri;
        // Last in propOrder, which must list every one of these fields by its Java name; adding a
        // field without adding it there, or misspelling it, makes JAXB reject the class when the
        // context is created.
        protected String viewConfiguration;

        public String getViewComment() {
            return viewComment;
        }

        public String getViewTitle() {
            return viewTitle;
        }

        public String getShortTitle() {
            return shortTitle;
        }

        public String getQuery() {
            return query;
        }

        // Is-style getters here return Boolean, so a test like if (config.isContainsWhere())
        // throws NullPointerException when the element was absent; Boolean.TRUE.equals(...) treats
        // absence as false.
        public Boolean isContainsWhere() {
            return containsWhere;
        }

        public String getViewOrder() {
            return viewOrder;
        }

        public String getInsertStatements() {
            return insertStatements;
        }

        public String getUpdateStatements() {
            return updateStatements;
        }

        public String getDeleteStatements() {
            return deleteStatements;
        }

        public String getViewKeys() {
            return viewKeys;
        }

        // Returns null, not 0, when no selectInterval element was read; getSelectMax behaves the
        // same way.
        public Integer getSelectInterval() {
            return selectInterval;
        }

        public Integer getSelectMax() {
            return selectMax;
        }

        public String getPanelType() {
            return panelType;
        }

        public String getPanelParams() {
            return panelParams;
        }

        public String getModelType() {
            return modelType;
        }

        public String getModelParams() {
            return modelParams;
        }

        public String getSelPanelType() {
            return selPanelType;
        }

        public String getSelPanelParams() {
            return selPanelParams;
        }

        public String getCmdPanelType() {
            return cmdPanelType;
        }

        public String getCmdPanelParams() {
            return cmdPanelParams;
        }

        public String getValidator() {
            return validator;
        }

        public String getUpdater() {
            return updater;
        }

        public String getCreator() {
            return creator;
        }

        public Boolean isViewTable() {
            return viewTable;
        }

        public Boolean isSelectFirst() {
            return selectFirst;
        }

        public String getSortColumn() {
            return sortColumn;
        }

        public String getDupColumns() {
            return dupColumns;
        }

        public String getCopyDesc() {
            return copyDesc;
        }

        public String getPasteDesc() {
            return pasteDesc;
        }

        public Boolean isNewCascade() {
            return newCascade;
        }

        public Boolean isWrapExport() {
            return wrapExport;
        }

        public Integer getExpertLevel() {
            return expertLevel;
        }

        public Integer getKeyType() {
            return keyType;
        }

        public String getAcSql() {
            return acSql;
        }

        public Boolean isDeleteAllowed() {
            return deleteAllowed;
        }

        public Integer getAcTableIndex() {
            return acTableIndex;
        }

        public String getAgentColumn() {
            return agentColumn;
        }

        // configTable, configFilter and configMask also appear in Capabilities.Capability; the two
        // sets are separate fields with no link between them in this class.
        public Boolean isConfigTable() {
            return configTable;
        }

        public Boolean isConfigFilter() {
            return configFilter;
        }

        public Boolean isConfigMask() {
            return configMask;
        }

        public Boolean isConfigSelect() {
            return configSelect;
        }

        public Boolean isSelectButton() {
            return selectButton;
        }

        public Boolean isExportButton() {
            return exportButton;
        }

        public Boolean isSaveLayout() {
            return saveLayout;
        }

        public Boolean isSortButton() {
            return sortButton;
        }

        public Boolean isUpDown() {
            return upDown;
        }

        public Boolean isExpandReduce() {
            return expandReduce;
        }

        public Boolean isInsertButton() {
            return insertButton;
        }

        public Boolean isInsertCopy() {
            return insertCopy;
        }

        public Boolean isDeleteButton() {
            return deleteButton;
        }

        public Boolean isRefreshButton() {
            return refreshButton;
        }

        public Boolean isCopyButton() {
            return copyButton;
        }

        public Boolean isPasteButton() {
            return pasteButton;
        }

        public Boolean isSaveButton() {
            return saveButton;
        }

        public Boolean isSaveAction() {
            return saveAction;
        }

        public Boolean isColumnOptimized() {
            return columnOptimized;
        }

        public Boolean isCrossTable() {
            return crossTable;
        }

        // Returns the Integer as read; no mapping to named values is done here.
        public Integer getDetailType() {
            return detailType;
        }

        public Boolean isTabbedPane() {
            return tabbedPane;
        }

        public Boolean isStdButtons() {
            return stdButtons;
        }

        public String getImportAction() {
            return importAction;
        }

        public String getHistSpec() {
            return histSpec;
        }

        public String getCustomProps() {
            return customProps;
        }

        public Integer getViewProperties() {
            return viewProperties;
        }

        public String getUri() {
            return uri;
        }

        // Returns the text of the last element in propOrder; like the others it is null when
        // absent.
        public String getViewConfiguration() {
            return viewConfiguration;
        }
    }

    // Wrapper around zero or more table elements; it carries no data of its own, only the list.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "table"
    })
    public static class Tables {

        // Holds the table rows in document order; null until JAXB adds the first row or getTable
        // is first called.
        protected List<Table> table;

        // Creates the list lazily and returns that same live instance on every call, so it never
        // returns null and anything added to it becomes part of this object. Example: <tables/>
        // yields an empty list of size 0.
        public List<Table> getTable() {
            if (table == null) {
                table = new ArrayList<>();
            }
            return table;
        }

        // One xcnf_table row: the table name (required), its schema and alias (table_syn; the name when absent).
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Table {

            /**
             * Required attribute naming the table; a Table row is carried entirely by attributes,
             * so the class has no propOrder.
             */
            @XmlAttribute(name = "tableName", required = true)
            protected String tableName;
            /**
             * Optional attribute, null when it is absent; getTableSchema applies no default.
             */
            @XmlAttribute(name = "tableSchema")
            protected String tableSchema;
            @XmlAttribute(name = "tableAlias")
            protected String tableAlias;

            public String getTableName() {
                return tableName;
            }

            public String getTableSchema() {
                return tableSchema;
            }

            public String getTableAlias() {
                return tableAlias;
            }
        }
    }

    // Wrapper for the key rows, with the same lazy live-list getter as Tables.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "key"
    })
    public static class Keys {

        // Null until the first key element is read or getKey is called.
        protected List<Key> key;

        public List<Key> getKey() {
            if (key == null) {
                key = new ArrayList<>();
            }
            return key;
        }

        // One key row: the two required attributes identify it, and the four child elements,
        // written in propOrder, carry its data.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "dbColumn", "rsIndex", "idKey", "writeKey"
        })
        public static class Key {

            protected String dbColumn;
            // Integer, null when the rsIndex element is absent.
            protected Integer rsIndex;
            // idKey and writeKey have three states: true, false, or null when the element was not
            // written.
            protected Boolean idKey;
            protected Boolean writeKey;
            // tableAlias and columnAlias are attributes, so they are not in propOrder; they are
            // marked required, yet left null if a document read without schema validation lacks
            // them.
            @XmlAttribute(name = "tableAlias", required = true)
            protected String tableAlias;
            @XmlAttribute(name = "columnAlias", required = true)
            protected String columnAlias;

            public String getDbColumn() {
                return dbColumn;
            }

            public Integer getRsIndex() {
                return rsIndex;
            }

            public Boolean isIdKey() {
                return idKey;
            }

            public Boolean isWriteKey() {
                return writeKey;
            }

            public String getTableAlias() {
                return tableAlias;
            }

            public String getColumnAlias() {
                return columnAlias;
            }
        }
    }

    // Wrapper for capability rows; each row belongs to one profile through its profileNr
    // attribute.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "capability"
    })
    public static class Capabilities {

        protected List<Capability> capability;

        // Lazily creates and returns the live list; an empty capabilities element yields an empty
        // list, not null.
        public List<Capability> getCapability() {
            if (capability == null) {
                capability = new ArrayList<>();
            }
            return capability;
        }

        // One xcnf_view_cap row of a profile. The import flag is bound to the field _import, since import is a
        // Java keyword.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "viewable", "editable", "admin", "privileged", "insert", "update", "delete",
                "_import", "export", "select", "configTable", "configFilter", "configMask",
                "ignoreAccessControl", "layout", "usrWhere"
        })
        public static class Capability {

            // All flags are Boolean elements; an absent element gives null, which a caller must
            // not confuse with an explicit false.
            protected Boolean viewable;
            protected Boolean editable;
            protected Boolean admin;
            protected Boolean privileged;
            protected Boolean insert;
            protected Boolean update;
            protected Boolean delete;
            // propOrder names the Java field _import, not the element name import; a rename of the
            // field must be made in propOrder too, or JAXB rejects the class.
            @XmlElement(name = "import")
            protected Boolean _import;
            protected Boolean export;
            protected Boolean select;
            protected Boolean configTable;
            protected Boolean configFilter;
            protected Boolean configMask;
            protected Boolean ignoreAccessControl;
            protected Boolean layout;
            // The only String element of a capability; read as plain text and not parsed here.
            protected String usrWhere;
            // Primitive int: if the attribute is missing the field stays 0 rather than null, so
            // such a row cannot be told apart from one with profileNr 0.
            @XmlAttribute(name = "profileNr", required = true)
            protected int profileNr;

            public Boolean isViewable() {
                return viewable;
            }

            public Boolean isEditable() {
                return editable;
            }

            public Boolean isAdmin() {
                return admin;
            }

            public Boolean isPrivileged() {
                return privileged;
            }

            public Boolean isInsert() {
                return insert;
            }

            public Boolean isUpdate() {
                return update;
            }

            public Boolean isDelete() {
                return delete;
            }

            // Exposes _import under the bean name isImport.
            public Boolean isImport() {
                return _import;
            }

            public Boolean isExport() {
                return export;
            }

            public Boolean isSelect() {
                return select;
            }

            public Boolean isConfigTable() {
                return configTable;
            }

            public Boolean isConfigFilter() {
                return configFilter;
            }

            public Boolean isConfigMask() {
                return configMask;
            }

            public Boolean isIgnoreAccessControl() {
                return ignoreAccessControl;
            }

            public Boolean isLayout() {
                return layout;
            }

            public String getUsrWhere() {
                return usrWhere;
            }

            // Returns 0 both for profile 0 and for a row whose profileNr attribute was missing.
            public int getProfileNr() {
                return profileNr;
            }
        }
    }

    // Wrapper for the column rows, one column element per row in document order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "column"
    })
    public static class Columns {

        protected List<Column> column;

        // Same lazy live-list getter as the other sections: never null after the first call.
        public List<Column> getColumn() {
            if (column == null) {
                column = new ArrayList<>();
            }
            return column;
        }

        // One xcnf_column row; hidden stands for the dependent flag. Its capabilities come after the other
        // elements.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "columnLabel", "maskLabel", "tableAlias", "dbColumn", "columnExpression", "rsIndex",
                "dataType", "typeParams", "editorType", "editorParams", "initType", "initParams",
                "updateType", "updateParams", "initSelect", "selectEnabled", "sqlType", "dataSize",
                "dataPrecision", "dataScale", "colourNr", "alignNr", "notNull", "usrNotNull",
                "hidden", "importable", "maskPane", "maskPosition", "selectPane", "selectPosition",
                "tooltip", "uri", "comments", "columnCapabilities"
        })
        public static class Column {

            // All column values are optional child elements written in propOrder; wrapper types
            // keep absent ones null.
            protected String columnLabel;
            protected String maskLabel;
            protected String tableAlias;
            protected String dbColumn;
            protected String columnExpression;
            // Integer, null when absent; no range is checked here.
            protected Integer rsIndex;
            protected String dataType;
            protected String typeParams;
            protected String editorType;
            protected String editorParams;
            protected String initType;
            protected String initParams;
            protected String updateType;
            protected String updateParams;
            protected String initSelect;
            protected Boolean selectEnabled;
            // sqlType, dataSize, dataPrecision and dataScale are Integers read as xs:int text; an
            // absent element gives null, not 0.
            protected Integer sqlType;
            protected Integer dataSize;
            protected Integer dataPrecision;
            protected Integer dataScale;
            protected Integer colourNr;
            protected Integer alignNr;
            protected Boolean notNull;
            protected Boolean usrNotNull;
            protected Boolean hidden;
            protected Boolean importable;
            protected String maskPane;
            protected Integer maskPosition;
            protected String selectPane;
            protected Integer selectPosition;
            protected String tooltip;
            protected String uri;
            protected String comments;
            // Nested wrapper bound to the columnCapabilities element, last in propOrder; null when
            // the column has none, so check it before calling getColumnCapability.
            protected ColumnCapabilities columnCapabilities;
            // Required attribute identifying the column; left null if an unvalidated document
            // omits it.
            @XmlAttribute(name = "columnName", required = true)
            protected String columnName;

            public String getColumnLabel() {
                return columnLabel;
            }

            public String getMaskLabel() {
                return maskLabel;
            }

            public String getTableAlias() {
                return tableAlias;
            }

            public String getDbColumn() {
                return dbColumn;
            }

            public String getColumnExpression() {
                return columnExpression;
            }

            public Integer getRsIndex() {
                return rsIndex;
            }

            public String getDataType() {
                return dataType;
            }

            public String getTypeParams() {
                return typeParams;
            }

            public String getEditorType() {
                return editorType;
            }

            public String getEditorParams() {
                return editorParams;
            }

            public String getInitType() {
                return initType;
            }

            public String getInitParams() {
                return initParams;
            }

            public String getUpdateType() {
                return updateType;
            }

            public String getUpdateParams() {
                return updateParams;
            }

            public String getInitSelect() {
                return initSelect;
            }

            public Boolean isSelectEnabled() {
                return selectEnabled;
            }

            public Integer getSqlType() {
                return sqlType;
            }

            public Integer getDataSize() {
                return dataSize;
            }

            public Integer getDataPrecision() {
                return dataPrecision;
            }

            public Integer getDataScale() {
                return dataScale;
            }

            public Integer getColourNr() {
                return colourNr;
            }

            public Integer getAlignNr() {
                return alignNr;
            }

            public Boolean isNotNull() {
                return notNull;
            }

            public Boolean isUsrNotNull() {
                return usrNotNull;
            }

            public Boolean isHidden() {
                return hidden;
            }

            public Boolean isImportable() {
                return importable;
            }

            public String getMaskPane() {
                return maskPane;
            }

            public Integer getMaskPosition() {
                return maskPosition;
            }

            public String getSelectPane() {
                return selectPane;
            }

            public Integer getSelectPosition() {
                return selectPosition;
            }

            public String getTooltip() {
                return tooltip;
            }

            public String getUri() {
                return uri;
            }

            public String getComments() {
                return comments;
            }

            // Returns null when the column had no columnCapabilities element; the list getter is
            // only reached through a non-null result.
            public ColumnCapabilities getColumnCapabilities() {
                return columnCapabilities;
            }

            public String getColumnName() {
                return columnName;
            }

            // Wrapper for the per-profile capabilities of one column.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "columnCapability"
            })
            public static class ColumnCapabilities {

                // Null until the first columnCapability element is read or the getter is called.
                protected List<ColumnCapability> columnCapability;

                // Lazily creates and returns the live list, so it is never null once the wrapper
                // exists.
                public List<ColumnCapability> getColumnCapability() {
                    if (columnCapability == null) {
                        columnCapability = new ArrayList<>();
                    }
                    return columnCapability;
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                        "editable", "writable", "readable", "viewable", "notMultiEditable"
                })
                public static class ColumnCapability {

                    // editable and writable are Integer elements while readable, viewable and
                    // notMultiEditable are Boolean, so the first two are parsed as numbers and
                    // never as true or false.
                    protected Integer editable;
                    protected Integer writable;
                    protected Boolean readable;
                    protected Boolean viewable;
                    protected Boolean notMultiEditable;
                    // Primitive int like Capability.profileNr: a missing attribute gives 0.
                    @XmlAttribute(name = "profileNr", required = true)
                    protected int profileNr;

                    // Returns Integer, unlike Capability.isEditable, which returns Boolean.
                    public Integer getEditable() {
                        return editable;
                    }

                    public Integer getWritable() {
                        return writable;
                    }

                    public Boolean isReadable() {
                        return readable;
                    }

                    public Boolean isViewable() {
                        return viewable;
                    }

                    public Boolean isNotMultiEditable() {
                        return notMultiEditable;
                    }

                    // Returns a primitive int, so there is no null to check; 0 may also mean the
                    // attribute was missing.
                    public int getProfileNr() {
                        return profileNr;
                    }
                }
            }
        }
    }

    // Wrapper for the link rows of the view.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "link"
    })
    public static class Links {

        // Null until JAXB adds the first link or getLink is called.
        protected List<Link> link;

        // Lazily creates and returns the live list of links.
        public List<Link> getLink() {
            if (link == null) {
                link = new ArrayList<>();
            }
            return link;
        }

        // One link row: linkName and detailView are attributes, the other values child elements in
        // propOrder, with the nested link columns last.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "buttonLabel", "panePos", "hasButton", "contextMenu", "defaultLink", "selectLink",
                "exportLink", "status", "linkType", "linkParams", "linkController", "whereTemplate",
                "detailTitle", "columnModifier", "detailModifier", "frameModifier", "sortList",
                "cascadeCopy", "cascadeDelete", "tooltip", "linkColumns"
        })
        public static class Link {

            // All link values from buttonLabel to tooltip are optional elements; absent ones are
            // null.
            protected String buttonLabel;
            protected Integer panePos;
            protected Boolean hasButton;
            protected Boolean contextMenu;
            protected Boolean defaultLink;
            protected Boolean selectLink;
            protected Boolean exportLink;
            // status and linkType are Integers stored as read; no set of allowed values is checked
            // here.
            protected Integer status;
            protected Integer linkType;
            protected String linkParams;
            protected String linkController;
            protected String whereTemplate;
            protected String detailTitle;
            protected String columnModifier;
            protected String detailModifier;
            protected String frameModifier;
            protected String sortList;
            protected Boolean cascadeCopy;
            protected Boolean cascadeDelete;
            protected String tooltip;
            // Nested wrapper; null when the link element has no linkColumns child.
            protected LinkColumns linkColumns;
            // Required attribute; null if an unvalidated document lacks it.
            @XmlAttribute(name = "linkName", required = true)
            protected String linkName;
            // Optional attribute with no default; getDetailView returns null when it is absent.
            @XmlAttribute(name = "detailView")
            protected String detailView;

            public String getButtonLabel() {
                return buttonLabel;
            }

            public Integer getPanePos() {
                return panePos;
            }

            public Boolean isHasButton() {
                return hasButton;
            }

            public Boolean isContextMenu() {
                return contextMenu;
            }

            public Boolean isDefaultLink() {
                return defaultLink;
            }

            public Boolean isSelectLink() {
                return selectLink;
            }

            public Boolean isExportLink() {
                return exportLink;
            }

            public Integer getStatus() {
                return status;
            }

            public Integer getLinkType() {
                return linkType;
            }

            public String getLinkParams() {
                return linkParams;
            }

            public String getLinkController() {
                return linkController;
            }

            public String getWhereTemplate() {
                return whereTemplate;
            }

            public String getDetailTitle() {
                return detailTitle;
            }

            public String getColumnModifier() {
                return columnModifier;
            }

            public String getDetailModifier() {
                return detailModifier;
            }

            public String getFrameModifier() {
                return frameModifier;
            }

            public String getSortList() {
                return sortList;
            }

            public Boolean isCascadeCopy() {
                return cascadeCopy;
            }

            public Boolean isCascadeDelete() {
                return cascadeDelete;
            }

            public String getTooltip() {
                return tooltip;
            }

            // Returns null when absent, so guard it before calling getLinkColumn.
            public LinkColumns getLinkColumns() {
                return linkColumns;
            }

            public String getLinkName() {
                return linkName;
            }

            public String getDetailView() {
                return detailView;
            }

            // Wrapper for the column pairs of one link.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "linkColumn"
            })
            public static class LinkColumns {

                // Null until the first linkColumn element is read or the getter is called.
                protected List<LinkColumn> linkColumn;

                // Lazily creates the live list, so an empty linkColumns element gives a list of
                // size 0.
                public List<LinkColumn> getLinkColumn() {
                    if (linkColumn == null) {
                        linkColumn = new ArrayList<>();
                    }
                    return linkColumn;
                }

                // Attribute-only element: it has no child elements and therefore no propOrder.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "")
                public static class LinkColumn {

                    /**
                     * The only required attribute of a link column.
                     */
                    @XmlAttribute(name = "detailColumn", required = true)
                    protected String detailColumn;
                    /**
                     * Optional attribute, null when absent, unlike detailColumn, which is marked
                     * required.
                     */
                    @XmlAttribute(name = "masterColumn")
                    protected String masterColumn;
                    /**
                     * Boolean attribute taking true, false, 1 or 0; null when absent rather than
                     * false.
                     */
                    @XmlAttribute(name = "keyLink")
                    protected Boolean keyLink;

                    public String getDetailColumn() {
                        return detailColumn;
                    }

                    public String getMasterColumn() {
                        return masterColumn;
                    }

                    /**
                     * May return null; Boolean.TRUE.equals(column.isKeyLink()) treats absence as
                     * false.
                     */
                    public Boolean isKeyLink() {
                        return keyLink;
                    }
                }
            }
        }
    }

    // Wrapper for the criteria rows.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "criteria"
    })
    public static class Criterias {

        // Null until the first criteria element is read or getCriteria is called.
        protected List<Criteria> criteria;

        // Lazily creates and returns the live list of criteria.
        public List<Criteria> getCriteria() {
            if (criteria == null) {
                criteria = new ArrayList<>();
            }
            return criteria;
        }

        // One criteria row keyed by its criteriaName attribute; its twelve values are optional
        // child elements written in propOrder.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "criteriaLabel", "sqlTemplate", "editorType", "editorParams", "paneType",
                "paneParams", "initSelect", "selectEnabled", "selectorType", "selectorParams",
                "maskPane", "maskPosition"
        })
        public static class Criteria {

            protected String criteriaLabel;
            // Plain text read as written; nothing in this class parses or expands the template.
            protected String sqlTemplate;
            protected String editorType;
            protected String editorParams;
            protected String paneType;
            protected String paneParams;
            protected String initSelect;
            // Boolean, null when the element is absent.
            protected Boolean selectEnabled;
            protected String selectorType;
            protected String selectorParams;
            protected String maskPane;
            // Integer, null when absent; no range is checked.
            protected Integer maskPosition;
            // Required attribute; null if an unvalidated document omits it.
            @XmlAttribute(name = "criteriaName", required = true)
            protected String criteriaName;

            public String getCriteriaLabel() {
                return criteriaLabel;
            }

            public String getSqlTemplate() {
                return sqlTemplate;
            }

            public String getEditorType() {
                return editorType;
            }

            public String getEditorParams() {
                return editorParams;
            }

            public String getPaneType() {
                return paneType;
            }

            public String getPaneParams() {
                return paneParams;
            }

            public String getInitSelect() {
                return initSelect;
            }

            public Boolean isSelectEnabled() {
                return selectEnabled;
            }

            public String getSelectorType() {
                return selectorType;
            }

            public String getSelectorParams() {
                return selectorParams;
            }

            public String getMaskPane() {
                return maskPane;
            }

            public Integer getMaskPosition() {
                return maskPosition;
            }

            public String getCriteriaName() {
                return criteriaName;
            }
        }
    }

    // Wrapper for the form rows.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "form"
    })
    public static class Forms {

        // Null until the first form element is read or getForm is called.
        protected List<Form> form;

        // Lazily creates and returns the live list of forms.
        public List<Form> getForm() {
            if (form == null) {
                form = new ArrayList<>();
            }
            return form;
        }

        // One form row keyed by its formName attribute, with ten optional child elements in
        // propOrder.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "panePosition", "paneColumns", "filterValue", "paneType", "paneParams", "onTop",
                "cmdPanelType", "cmdPanelParams", "tooltip", "status"
        })
        public static class Form {

            // panePosition, paneColumns, filterValue and status are Integers, null when their
            // elements are absent.
            protected Integer panePosition;
            protected Integer paneColumns;
            protected Integer filterValue;
            protected String paneType;
            protected String paneParams;
            // Boolean, null when absent rather than false.
            protected Boolean onTop;
            protected String cmdPanelType;
            protected String cmdPanelParams;
            protected String tooltip;
            protected Integer status;
            // Required attribute naming the form; null if an unvalidated document omits it.
            @XmlAttribute(name = "formName", required = true)
            protected String formName;

            public Integer getPanePosition() {
                return panePosition;
            }

            public Integer getPaneColumns() {
                return paneColumns;
            }

            public Integer getFilterValue() {
                return filterValue;
            }

            public String getPaneType() {
                return paneType;
            }

            public String getPaneParams() {
                return paneParams;
            }

            public Boolean isOnTop() {
                return onTop;
            }

            public String getCmdPanelType() {
                return cmdPanelType;
            }

            public String getCmdPanelParams() {
                return cmdPanelParams;
            }

            public String getTooltip() {
                return tooltip;
            }

            public Integer getStatus() {
                return status;
            }

            public String getFormName() {
                return formName;
            }
        }
    }

    // Wrapper for the property rows.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "property"
    })
    public static class Properties {

        // Null until the first property element is read or getProperty is called.
        protected List<Property> property;

        // Lazily creates and returns the live list of properties.
        public List<Property> getProperty() {
            if (property == null) {
                property = new ArrayList<>();
            }
            return property;
        }

        // One xcnf_property row; the value may hold up to 5*4000 characters.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "propertyType", "value", "dynamic"
        })
        public static class Property {

            // propertyType is plain text stored as read; nothing here converts value according to
            // it.
            protected String propertyType;
            // Read as one string however long; nothing in this class splits it or checks its
            // length.
            protected String value;
            // Boolean, null when the element is absent.
            protected Boolean dynamic;
            // Required attribute naming the property; null if an unvalidated document omits it.
            @XmlAttribute(name = "propertyName", required = true)
            protected String propertyName;

            public String getPropertyType() {
                return propertyType;
            }

            public String getValue() {
                return value;
            }

            public Boolean isDynamic() {
                return dynamic;
            }

            public String getPropertyName() {
                return propertyName;
            }
        }
    }

    // Wrapper for the keylist rows; last section in the propOrder of ViewDescription.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "keylist"
    })
    public static class Keylists {

        // Null until the first keylist element is read or getKeylist is called.
        protected List<Keylist> keylist;

        // Lazily creates and returns the live list of keylists.
        public List<Keylist> getKeylist() {
            if (keylist == null) {
                keylist = new ArrayList<>();
            }
            return keylist;
        }

        // One keylist row keyed by its keylistName attribute, with five optional child elements in
        // propOrder.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "onDemand", "keyColumn", "valueColumn", "validColumn", "packageName"
        })
        public static class Keylist {

            // Boolean, null when the element is absent.
            protected Boolean onDemand;
            // keyColumn, valueColumn and validColumn are plain strings stored as read, each null
            // when its element is absent.
            protected String keyColumn;
            protected String valueColumn;
            protected String validColumn;
            protected String packageName;
            // The only attribute of a keylist row; marked required, but like the other required
            // attributes not enforced by unmarshalling alone.
            @XmlAttribute(name = "keylistName", required = true)
            protected String keylistName;

            public Boolean isOnDemand() {
                return onDemand;
            }

            public String getKeyColumn() {
                return keyColumn;
            }

            public String getValueColumn() {
                return valueColumn;
            }

            public String getValidColumn() {
                return validColumn;
            }

            public String getPackageName() {
                return packageName;
            }

            // Returns the attribute as read, with no trimming or case change.
            public String getKeylistName() {
                return keylistName;
            }
        }
    }
}
