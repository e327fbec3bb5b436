package xcnf.tools.view.changelog;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * This class containing all pivot view descriptions.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "pivot"
})
@XmlRootElement(name = "viewPivots")
public class ViewPivots {

    // With field access and no annotation, each list entry is written as a repeated pivot child
    // element, in list order.
    protected List<Pivot> pivot;
    // Marking the attribute as required only describes the schema. The setter below still accepts
    // null, so nothing in this class enforces it.
    @XmlAttribute(name = "viewName", required = true)
    protected String viewName;

    /**
     * Gets the value of the pivot property.
     * <p>
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the pivot property.
     * </p>
     * <p>
     * <p>
     * For example, to add a new item, do as follows:
     * </p>
     * <pre>
     *    getPivot().add(newItem);
     * </pre>
     * <p>
     * <p>
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Pivot }
     * </p>
     */
    public List<Pivot> getPivot() {
        // The list is created on first access, so callers never receive null. An unset field
        // yields an empty live list, and later additions stay in this object.
        if (pivot == null) {
            pivot = new ArrayList<>();
        }
        return this.pivot;
    }

    /**
     * Gets the value of the viewName property.
     */
    public String getViewName() {
        return viewName;
    }

    /**
     * Sets the value of the viewName property.
     */
    public void setViewName(String value) {
        this.viewName = value;
    }

    // One pivot profile of the view. propOrder lists only the child elements, not the attributes,
    // and it must name every mapped element field. Adding an element field therefore means adding
    // its name here as well.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "renderer",
            "sortAll",
            "pivotColumns"
    })
    public static class Pivot {

        // This is the pivot-level renderer. Each PivotColumn also carries its own renderer
        // element.
        protected String renderer;
        // The wrapper Boolean lets an absent sortAll element read as null, which is distinct from
        // false. Callers must handle null before unboxing.
        protected Boolean sortAll;
        protected ViewPivots.Pivot.PivotColumns pivotColumns;
        @XmlAttribute(name = "profileName", required = true)
        protected String profileName;
        // owner is a primitive, so a missing owner attribute reads as 0 rather than null.
        @XmlAttribute(name = "owner", required = true)
        protected int owner;

        /**
         * Gets the value of the renderer property.
         */
        public String getRenderer() {
            return renderer;
        }

        /**
         * Sets the value of the renderer property.
         */
        public void setRenderer(String value) {
            this.renderer = value;
        }

        /**
         * Gets the value of the sortAll property.
         */
        public Boolean isSortAll() {
            return sortAll;
        }

        /**
         * Sets the value of the sortAll property.
         */
        public void setSortAll(Boolean value) {
            this.sortAll = value;
        }

        /**
         * Gets the value of the pivotColumns property.
         */
        public ViewPivots.Pivot.PivotColumns getPivotColumns() {
            return pivotColumns;
        }

        /**
         * Sets the value of the pivotColumns property.
         */
        public void setPivotColumns(ViewPivots.Pivot.PivotColumns value) {
            this.pivotColumns = value;
        }

        /**
         * Gets the value of the profileName property.
         */
        public String getProfileName() {
            return profileName;
        }

        /**
         * Sets the value of the profileName property.
         */
        public void setProfileName(String value) {
            this.profileName = value;
        }

        /**
         * Gets the value of the owner property.
         */
        public int getOwner() {
            return owner;
        }

        /**
         * Sets the value of the owner property.
         */
        public void setOwner(int value) {
            this.owner = value;
        }

        // This is the wrapper element around the pivotColumn entries. A null pivotColumns on a
        // Pivot leaves the wrapper out entirely, while an empty one is written as an empty
        // wrapper.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "pivotColumn"
        })
        public static class PivotColumns {

            protected List<ViewPivots.Pivot.PivotColumns.PivotColumn> pivotColumn;

            /**
             * Gets the value of the pivotColumn property.
             * <p>
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the pivotColumn property.
             * </p>
             * <p>
             * <p>
             * For example, to add a new item, do as follows:
             * </p>
             * <pre>
             *    getPivotColumn().add(newItem);
             * </pre>
             * <p>
             * <p>
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link ViewPivots.Pivot.PivotColumns.PivotColumn }
             * </p>
             */
            public List<ViewPivots.Pivot.PivotColumns.PivotColumn> getPivotColumn() {
                // Like getPivot, this creates the list on first access, so the result is never
                // null and edits to it are kept in this object.
                if (pivotColumn == null) {
                    pivotColumn = new ArrayList<>();
                }
                return this.pivotColumn;
            }

            // One column of a pivot. Every child element has a wrapper type, so each may be absent
            // and read as null. The twelve names in propOrder fix their order when marshalling.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "valueType",
                    "excelType",
                    "alignment",
                    "labelAlignment",
                    "renderer",
                    "rank",
                    "key",
                    "sort",
                    "nullFirst",
                    "aggFunc",
                    "aggDisplay",
                    "aggParam"
            })
            public static class PivotColumn {

                protected Integer valueType;
                protected Integer excelType;
                protected Integer alignment;
                protected Integer labelAlignment;
                protected String renderer;
                protected Integer rank;
                protected Boolean key;
                protected Integer sort;
                protected Boolean nullFirst;
                protected String aggFunc;
                protected Boolean aggDisplay;
                protected String aggParam;
                // id and columnType are primitives. When the attribute is absent they read as 0,
                // so 0 cannot be told apart from a missing value.
                @XmlAttribute(name = "id", required = true)
                protected int id;
                @XmlAttribute(name = "columnName", required = true)
                protected String columnName;
                @XmlAttribute(name = "columnType", required = true)
                protected int columnType;
                // columnLabel and addColumnType are optional attributes and stay null when absent.
                @XmlAttribute(name = "columnLabel")
                protected String columnLabel;
                @XmlAttribute(name = "addColumnType")
                protected String addColumnType;

                /**
                 * Gets the value of the valueType property.
                 */
                public Integer getValueType() {
                    return valueType;
                }

                /**
                 * Sets the value of the valueType property.
                 */
                public void setValueType(Integer value) {
                    this.valueType = value;
                }

                /**
                 * Gets the value of the excelType property.
                 */
                public Integer getExcelType() {
                    return excelType;
                }

                /**
                 * Sets the value of the excelType property.
                 */
                public void setExcelType(Integer value) {
                    this.excelType = value;
                }

                /**
                 * Gets the value of the alignment property.
                 */
                public Integer getAlignment() {
                    return alignment;
                }

                /**
                 * Sets the value of the alignment property.
                 */
                public void setAlignment(Integer value) {
                    this.alignment = value;
                }

                /**
                 * Gets the value of the labelAlignment property.
                 */
                public Integer getLabelAlignment() {
                    return labelAlignment;
                }

                /**
                 * Sets the value of the labelAlignment property.
                 */
                public void setLabelAlignment(Integer value) {
                    this.labelAlignment = value;
                }

                /**
                 * Gets the value of the renderer property.
                 */
                public String getRenderer() {
                    return renderer;
                }

                /**
                 * Sets the value of the renderer property.
                 */
                public void setRenderer(String value) {
                    this.renderer = value;
                }

                /**
                 * Gets the value of the rank property.
                 */
                public Integer getRank() {
                    return rank;
                }

                /**
                 * Sets the value of the rank property.
                 */
                public void setRank(Integer value) {
                    this.rank = value;
                }

                /**
                 * Gets the value of the key property.
                 */
                public Boolean isKey() {
                    return key;
                }

                /**
                 * Sets the value of the key property.
                 */
                public void setKey(Boolean value) {
                    this.key = value;
                }

                /**
                 * Gets the value of the sort property.
                 */
                public Integer getSort() {
                    return sort;
                }

                /**
                 * Sets the value of the sort property.
                 */
                public void setSort(Integer value) {
                    this.sort = value;
                }

                /**
                 * Gets the value of the nullFirst property.
                 */
                public Boolean isNullFirst() {
                    return nullFirst;
                }

                /**
                 * Sets the value of the nullFirst property.
                 */
                public void setNullFirst(Boolean value) {
                    this.nullFirst = value;
                }

                /**
                 * Gets the value of the aggFunc property.
                 */
                public String getAggFunc() {
                    return aggFunc;
                }

                /**
                 * Sets the value of the aggFunc property.
                 */
                public void setAggFunc(String value) {
                    this.aggFunc = value;
                }

                /**
                 * Gets the value of the aggDisplay property.
                 */
                public Boolean isAggDisplay() {
                    return aggDisplay;
                }

                /**
                 * Sets the value of the aggDisplay property.
                 */
                public void setAggDisplay(Boolean value) {
                    this.aggDisplay = value;
                }

                /**
                 * Gets the value of the aggParam property.
                 */
                public String getAggParam() {
                    return aggParam;
                }

                /**
                 * Sets the value of the aggParam property.
                 */
                public void setAggParam(String value) {
                    this.aggParam = value;
                }

                /**
                 * Gets the value of the id property.
                 */
                public int getId() {
                    return id;
                }

                /**
                 * Sets the value of the id property.
                 */
                public void setId(int value) {
                    this.id = value;
                }

                /**
                 * Gets the value of the columnName property.
                 */
                public String getColumnName() {
                    return columnName;
                }

                /**
                 * Sets the value of the columnName property.
                 */
                public void setColumnName(String value) {
                    this.columnName = value;
                }

                /**
                 * Gets the value of the columnType property.
                 */
                public int getColumnType() {
                    return columnType;
                }

                /**
                 * Sets the value of the columnType property.
                 */
                public void setColumnType(int value) {
                    this.columnType = value;
                }

                /**
                 * Gets the value of the columnLabel property.
                 */
                public String getColumnLabel() {
                    return columnLabel;
                }

                /**
                 * Sets the value of the columnLabel property.
                 */
                public void setColumnLabel(String value) {
                    this.columnLabel = value;
                }

                /**
                 * Gets the value of the addColumnType property.
                 */
                public String getAddColumnType() {
                    return addColumnType;
                }

                /**
                 * Sets the value of the addColumnType property.
                 */
                public void setAddColumnType(String value) {
                    this.addColumnType = value;
                }

            }

        }

    }

}
