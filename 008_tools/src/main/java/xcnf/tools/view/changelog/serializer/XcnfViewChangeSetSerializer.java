/*
 * Writes one Liquibase changeSet element per view by reading the view's configuration rows from
 * the database and turning them into nested XML. serializeChangeLogChildren opens the changeSet
 * and calls serializeView, which loads the xcnf_view row into a POJO and, when the VIEW option is
 * set, writes a viewDescription with one section per related table. Each query maps its rows
 * through a BeanPropertyRowMapper cached per POJO class. Every row is written by reflection over
 * its fields marked XmlAttribute or XmlElement. All output goes to the single inherited
 * xmlStreamWriter, so each call must run while its parent element is still open. Subclasses supply
 * the changeSet id and may use the protected query and serialize pairs for layouts, parameters and
 * pivots.
 */
package xcnf.tools.view.changelog.serializer;

import com.google.common.base.Strings;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.springframework.jdbc.core.BeanPropertyRowMapper;

/**
 * Base class for serializing a liquibase change set with a configuration's artifacts.
 */
abstract class XcnfViewChangeSetSerializer extends XcnfViewChangeLogSerializer {

    /**
     * Element name of the wrapper that serializeChangeLogChildren opens for each view.
     */
    private static final String CHANGE_SET_TAG = "changeSet";

    /**
     * Written unchanged as the author attribute of every changeSet.
     */
    private static final String AUTHOR = "Example Authors";

    private static final String VIEW_DESCRIPTION_TAG = "viewDescription";

    /**
     * Attribute name carried by viewDescription, viewLayouts, viewParameters and viewPivots; it
     * always gets the target view name, never the source name used in the queries.
     */
    private static final String VIEW_NAME_ATTRIBUTE_TAG = "viewName";

    /**
     * Name and value pair that serializePojos writes on its wrapper element before any child;
     * layouts and parameters use it to tag their wrapper with the target view name.
     */
    static final class Attribute {

        final String name;
        final String value;

        Attribute(String name, String value) {
            this.name = name;
            this.value = value;
        }

    }

    /** POJO classes to row mapper */
    private final LoadingCache<Class<? extends XcnfPojo>, BeanPropertyRowMapper<? extends XcnfPojo>> pojoClassRowMapperCache =
            CacheBuilder.newBuilder().build(new CacheLoader<Class<? extends XcnfPojo>, BeanPropertyRowMapper<? extends XcnfPojo>>() {
                // Builds a mapper the first time a POJO class is requested; the cache sets no
                // eviction, so later queries for the same class reuse that mapper.
                // BeanPropertyRowMapper matches result columns to bean properties by name, turning
                // underscores into camel case, which is why the SQL below renames columns with
                // aliases such as "tool_tip tooltip".
                @Override
                public BeanPropertyRowMapper<? extends XcnfPojo> load(Class<? extends XcnfPojo> key) {
                    return new BeanPropertyRowMapper<>(key);
                }
            });

    /**
     * The writer passed here is shared by every method below and is never opened or closed by this
     * class.
     */
    XcnfViewChangeSetSerializer(XcnfSerializerContext serializerContext, XMLStreamWriter xmlStreamWriter) {
        super(serializerContext, xmlStreamWriter);
    }

    /**
     * Supplies the changeSet id attribute, derived from the name the view will have in the target.
     */
    abstract String getChangesetId(String targetViewName);

    /**
     * Attributes have to be written right after writeStartElement and before any child content, so
     * id, author and the optional context all come before serializeView. The two checked failures
     * of the XML writer and of reflection are rethrown as IOException for the caller.
     */
    @Override
    protected void serializeChangeLogChildren(String viewName, String targetViewName) throws IOException {
        try {
            xmlStreamWriter.writeStartElement(CHANGE_SET_TAG);
            xmlStreamWriter.writeAttribute("id", getChangesetId(targetViewName));
            xmlStreamWriter.writeAttribute("author", AUTHOR);
            // The context is looked up by the source view name; a null or empty value leaves the
            // attribute out entirely.
            final String context = serializerContext.getViewNameToContextMap().get(viewName);
            if (!Strings.isNullOrEmpty(context)) {
                xmlStreamWriter.writeAttribute("context", context);
            }
            serializeView(viewName, targetViewName);
            xmlStreamWriter.writeEndElement();
        } catch (XMLStreamException | IllegalAccessException failure) {
            throw new IOException(failure);
        }
    }
    /**
     * Loads the single xcnf_view row for viewName. The query column "query" joins five CLOB pieces
     * in the order vq2, vq3, vq4, vq5, vq1, and DECODE turns an 'x' flag into 1 while passing any
     * other value through. queryForObject itself throws when no row or more than one row matches;
     * the NoSuchElementException branch covers a null mapped result.
     */
    protected void serializeView(String viewName, String targetViewName) throws XMLStreamException, IllegalAccessException {
        XcnfViewConfigurationPojo xcnfViewConfigurationPojo = (XcnfViewConfigurationPojo) serializerContext.getJdbcTemplate().queryForObject("SELECT view_name,relevant_nr relevant,view_comment,view_title,short_title,TO_CLOB(vq2)|| TO_CLOB(vq3)|| TO_CLOB(vq4)|| TO_CLOB(vq5)|| TO_CLOB(vq1)query,DECODE(contains_where,'x',1,contains_where)contains_where,view_order,insert_statements,update_statements,delete_statements,view_keys,select_interval,select_max,panel_type,panel_params,model_type,model_params,sel_panel_type,sel_panel_params,cmd_panel_type,cmd_panel_params,validator,updater,creator,DECODE(view_table,'x',1,view_table)view_table,DECODE(select_first,'x',1,select_first)select_first,sort_column,dup_columns,copy_desc,paste_desc,DECODE(new_cascade,'x',1,new_cascade)new_cascade,DECODE(wrap_export,'x',1,wrap_export)wrap_export,m_expert_level expertlevel,key_type,ac_sql,DECODE(delete_allowed,'x',1,delete_allowed)delete_allowed,ac_table_index,agent_column,DECODE(config_table,'x',1,config_table)config_table,DECODE(config_filter,'x',1,config_filter)config_filter,DECODE(config_mask,'x',1,config_mask)config_mask,DECODE(config_select,'x',1,config_select)config_select,DECODE(select_button,'x',1,select_button)select_button,DECODE(export_button,'x',1,export_button)export_button,DECODE(save_layout,'x',1,save_layout)save_layout,DECODE(sort_button,'x',1,sort_button)sort_button,DECODE(up_down,'x',1,up_down)up_down,DECODE(expand_reduce,'x',1,expand_reduce)expand_reduce,DECODE(insert_button,'x',1,insert_button)insert_button,DECODE(insert_copy" +
                ",'x',1,insert_copy)insert_copy,DECODE(delete_button,'x',1,delete_button)delete_button,DECODE(refresh_button,'x',1,refresh_button)refresh_button,DECODE(copy_button,'x',1,copy_button)copy_button,DECODE(paste_button,'x',1,paste_button)paste_button,DECODE(save_button,'x',1,save_button)save_button,DECODE(save_action,'x',1,save_action)save_action,DECODE(column_optimized,'x',1,column_optimized)column_optimized,DECODE(cross_table,'x',1,cross_table)cross_table,detail_type,DECODE(tabbed_pane,'x',1,tabbed_pane)tabbed_pane,DECODE(std_buttons,'x',1,std_buttons)std_buttons,import_action,hist_spec,custom_props,properties viewProperties,uri,configuration viewConfiguration FROM xcnf_view WHERE view_name=?",
                pojoClassRowMapperCache.getUnchecked(XcnfViewConfigurationPojo.class), viewName);
        if (xcnfViewConfigurationPojo != null) {
            // The target name has to be set first because serializeConfiguration reads it for the
            // viewName attribute.
            xcnfViewConfigurationPojo.setTargetViewName(targetViewName);
            serializeView(xcnfViewConfigurationPojo);
        } else {
            throw new NoSuchElementException(viewName);
        }
    }

    /**
     * Writes nothing unless the context options contain VIEW; being protected, a subclass can
     * override it to add more content inside the changeSet.
     */
    protected void serializeView(final XcnfViewConfigurationPojo xcnfViewConfigurationPojo) throws XMLStreamException, IllegalAccessException {
        if (serializerContext.getOptions().contains(StandardSerializeOption.VIEW)) {
            serializeConfiguration(xcnfViewConfigurationPojo);
        }
    }

    /**
     * Nested section queries use the POJO's source view name, while the viewName attribute gets
     * the target name. Sections follow a fixed order from tables to keylists, and a section whose
     * query returns no rows is left out completely.
     */
    private void serializeConfiguration(XcnfViewConfigurationPojo xcnfViewConfigurationPojo) throws XMLStreamException, IllegalAccessException {
        xmlStreamWriter.writeStartElement(VIEW_DESCRIPTION_TAG);
        xmlStreamWriter.writeAttribute(VIEW_NAME_ATTRIBUTE_TAG, xcnfViewConfigurationPojo.getTargetViewName());
        // The relevant attribute is written only when the value is non-null, and it must come
        // before serializePojo starts child content.
        final Optional<Integer> relevant = Optional.ofNullable(xcnfViewConfigurationPojo.getRelevant());
        if (relevant.isPresent()) {
            xmlStreamWriter.writeAttribute("relevant", String.valueOf(relevant.get()));
        }
        serializePojo(xcnfViewConfigurationPojo);
        serializeTables(xcnfViewConfigurationPojo.getViewName());
        serializeKeys(xcnfViewConfigurationPojo.getViewName());
        serializeCapabilities(xcnfViewConfigurationPojo.getViewName());
        serializeColumns(xcnfViewConfigurationPojo.getViewName());
        serializeLinks(xcnfViewConfigurationPojo.getViewName());
        serializeCriterias(xcnfViewConfigurationPojo.getViewName());
        serializeForms(xcnfViewConfigurationPojo.getViewName());
        serializeProperties(xcnfViewConfigurationPojo.getViewName());
        serializeKeylists(xcnfViewConfigurationPojo.getViewName());
        xmlStreamWriter.writeEndElement();
    }

    /**
     * When DB_TABLE is null the synonym stands in as the table name, and rows sort by that same
     * fallback expression.
     */
    private void serializeTables(String viewName) throws XMLStreamException, IllegalAccessException {
        List<? extends XcnfPojo> tables = serializerContext.getJdbcTemplate().query("select DB_SCHEMA TABLE_SCHEMA,nvl(DB_TABLE,TABLE_SYN)TABLE_NAME,TABLE_SYN TABLE_ALIAS from XCNF_TABLE where VIEW_NAME=? order by nvl(DB_TABLE,TABLE_SYN)", pojoClassRowMapperCache.getUnchecked(XcnfViewTablePojo.class), viewName);
        serializePojos(tables, "tables");
    }

    /**
     * Keys are ordered by table alias and then by result set index.
     */
    private void serializeKeys(String viewName) throws XMLStreamException, IllegalAccessException {
        List<? extends XcnfPojo> keys = serializerContext.getJdbcTemplate().query("select TABLE_SYN TABLE_ALIAS,COLUMN_SYN COLUMN_ALIAS,DB_COLUMN,RS_INDEX,DECODE(ID_KEY,'x',1,ID_KEY)ID_KEY,DECODE(WRITE_KEY,'x',1,WRITE_KEY)WRITE_KEY from XCNF_KEY where VIEW_NAME=? order by TABLE_SYN,RS_INDEX", pojoClassRowMapperCache.getUnchecked(XcnfViewKeyPojo.class), viewName);
        serializePojos(keys, "keys");
    }

    /**
     * Only capability rows whose profile exists in xcnf_profile with type 1 are kept. Aliases that
     * are SQL keywords, such as insert or select, are double-quoted so Oracle accepts them as
     * column labels.
     */
    private void serializeCapabilities(String viewName) throws XMLStreamException, IllegalAccessException {
        List<? extends XcnfPojo> capabilities = serializerContext.getJdbcTemplate().query("select profile_nr,DECODE(viewable,'x',1,viewable)viewable,DECODE(editable,'x',1,editable)editable,DECODE(admin_right,'x',1,admin_right)admin,DECODE(privileged_right,'x',1,privileged_right)privileged,DECODE(insert_right,'x',1,insert_right)\"insert\",DECODE(update_right,'x',1,update_right)\"update\",DECODE(delete_right,'x',1,delete_right)\"delete\",DECODE(import_right,'x',1,import_right)\"imp\",DECODE(export_right,'x',1,export_right)\"export\",DECODE(select_right,'x',1,select_right)\"select\",DECODE(c_table_right,'x',1,c_table_right)config_table,DECODE(c_filter_right,'x',1,c_filter_right)config_filter,DECODE(c_mask_right,'x',1,c_mask_right)config_mask,DECODE(c_select_right,'x',1,c_select_right)ignore_access_control,DECODE(layout_right,'x',1,layout_right)layout,usr_where from xcnf_view_cap where view_name=? and exists (select 1 from xcnf_profile P where P.type=1 and P.profile_nr=xcnf_view_cap.profile_nr)order by profile_nr", pojoClassRowMapperCache.getUnchecked(XcnfViewCapabilityPojo.class), viewName);
        serializePojos(capabilities, "capabilities");
    }

    /**
     * Columns are written inline instead of through serializePojos because each column element
     * needs its columnCapabilities nested inside it before it closes.
     */
    private void serializeColumns(String viewName) throws XMLStreamException, IllegalAccessException {
        List<? extends XcnfPojo> columns = serializerContext.getJdbcTemplate().query("SELECT column_name,column_label,mask_label,table_syn table_alias,db_column,column_expression,rs_index,data_type,type_params,editor_type,editor_params,init_type,init_params,update_type,update_params,init_select,DECODE(select_enabled,'x',1,select_enabled)select_enabled,sql_type,data_size,data_precision,data_scale,colour_nr,align_nr,DECODE(not_null,'x',1,not_null)not_null,DECODE(usr_not_null,'x',1,usr_not_null)usr_not_null,DECODE(dependent,'x',1,dependent)hidden,DECODE(importable,'x',1,importable)importable,mask_pane,mask_position,select_pane,select_position,tool_tip tooltip,uri,comments FROM xcnf_column WHERE view_name=? ORDER BY rs_index", pojoClassRowMapperCache.getUnchecked(XcnfViewColumnPojo.class), viewName);
        if (!columns.isEmpty()) {
            xmlStreamWriter.writeStartElement("columns");
            for (XcnfPojo column : columns) {
                xmlStreamWriter.writeStartElement(column.getElementName());
                writeAttributes(column);
                writeElements(column);
                // One extra query runs per column, so a view with 40 columns issues 40 capability
                // queries. The cast holds because this query's mapper builds XcnfViewColumnPojo
                // rows.
                serializeColumnCapability(viewName, ((XcnfViewColumnPojo) column).getColumnName());
                xmlStreamWriter.writeEndElement();
            }
            xmlStreamWriter.writeEndElement();
        }
    }

    private void serializeColumnCapability(String viewName, String columnName) throws XMLStreamException, IllegalAccessException {
        // nvl turns a null editable or writeable into 0, while readable, viewable and
        // DISABLE_MEDIT go through DECODE, so their nulls stay null and are omitted unless
        // required.
        List<? extends XcnfPojo> columnCapabilities = serializerContext.getJdbcTemplate().query("select profile_nr,nvl(editable,0)editable,nvl(writeable,0)writable,DECODE(readable,'x',1,readable)readable,DECODE(viewable,'x',1,viewable)viewable,DECODE(DISABLE_MEDIT,'x',1,DISABLE_MEDIT)notMultiEditable from xcnf_column_cap where view_name=? and column_name=?order by profile_nr", pojoClassRowMapperCache.getUnchecked(XcnfViewColumnCapabilityPojo.class), viewName, columnName);
        serializePojos(columnCapabilities, "columnCapabilities");
    }

    /**
     * Links are selected by master_view and ordered by pane position; like columns, each link
     * element gets its linkColumns nested inside it.
     */
    private void serializeLinks(String viewName) throws XMLStreamException, IllegalAccessException {
        List<? extends XcnfPojo> links = serializerContext.getJdbcTemplate().query("SELECT link_name,detail_view,button_label,pane_pos,DECODE(has_button,'x',1,has_button)hasButton,DECODE(context_menu,'x',1,context_menu)context_menu,DECODE(default_link,'x',1,default_link)default_link,DECODE(select_link,'x',1,select_link)select_link,DECODE(export_link,'x',1,export_link)export_link,status,link_type,link_params,link_controller,where_template,detail_title,column_modifier,detail_modifier,frame_modifier,sort_list,DECODE(cascade_copy,'x',1,cascade_copy)cascade_copy,DECODE(cascade_delete,'x',1,cascade_delete)cascade_delete,tool_tip tooltip FROM xcnf_link WHERE master_view=? ORDER BY pane_pos", pojoClassRowMapperCache.getUnchecked(XcnfViewLinkPojo.class), viewName);
        if (!links.isEmpty()) {
            xmlStreamWriter.writeStartElement("links");
            for (XcnfPojo link : links) {
                xmlStreamWriter.writeStartElement(link.getElementName());
                writeAttributes(link);
                writeElements(link);
                // Runs one query per link, keyed by the master view and the link name.
                serializeLinkColumns(viewName, ((XcnfViewLinkPojo) link).getLinkName());
                xmlStreamWriter.writeEndElement();
            }
            xmlStreamWriter.writeEndElement();
        }
    }

    /**
     * Link columns are ordered by detail column.
     */
    private void serializeLinkColumns(String viewName, String linkName) throws XMLStreamException, IllegalAccessException {
        List<? extends XcnfPojo> linkColumns = serializerContext.getJdbcTemplate().query("select detail_column,master_column,DECODE(key_link,'x',1,key_link)key_link from xcnf_link_column where master_view=? and link_name=? order by detail_column", pojoClassRowMapperCache.getUnchecked(XcnfViewLinkColumnPojo.class), viewName, linkName);
        serializePojos(linkColumns, "linkColumns");
    }

    /**
     * Criteria are read from xcnf_select and ordered by name.
     */
    private void serializeCriterias(String viewName) throws XMLStreamException, IllegalAccessException {
        List<? extends XcnfPojo> criterias = serializerContext.getJdbcTemplate().query("select criteria_name,criteria_label,sql_template,editor_type,editor_params,pane_type,pane_params,init_select,DECODE(select_enabled,'x',1,select_enabled)select_enabled,selector_type,selector_params,mask_pane,mask_position from xcnf_select where view_name=? order by criteria_name", pojoClassRowMapperCache.getUnchecked(XcnfViewCriteriaPojo.class), viewName);
        serializePojos(criterias, "criterias");
    }

    /**
     * When pane_params holds the marker '@@@', pane_spec is written in its place. Forms sort by
     * filter_value descending and then by pane position.
     */
    private void serializeForms(String viewName) throws XMLStreamException, IllegalAccessException {
        List<? extends XcnfPojo> forms = serializerContext.getJdbcTemplate().query("select mask_pane form_name,pane_position,pane_columns,filter_value,pane_type,DECODE(pane_params,'@@@',pane_spec,pane_params)pane_params,DECODE(on_top,'x',1,on_top)on_top,cmd_panel_type,cmd_panel_params,tool_tip tooltip,status from xcnf_tab where view_name=? order by filter_value desc,pane_position", pojoClassRowMapperCache.getUnchecked(XcnfViewFormPojo.class), viewName);
        serializePojos(forms, "forms");
    }

    /**
     * The property value is rebuilt from five CLOB pieces joined in the order v1 to v5.
     */
    private void serializeProperties(String viewName) throws XMLStreamException, IllegalAccessException {
        List<? extends XcnfPojo> properties = serializerContext.getJdbcTemplate().query("select name property_name,type property_type,to_clob(v1)||to_clob(v2)||to_clob(v3)||to_clob(v4)||to_clob(v5)value,dynamic from xcnf_property where view_name=? order by name", pojoClassRowMapperCache.getUnchecked(XcnfViewPropertyPojo.class), viewName);
        serializePojos(properties, "properties");
    }

    /**
     * Keylists are ordered by sl_name, which is written as keylist_name.
     */
    private void serializeKeylists(String viewName) throws XMLStreamException, IllegalAccessException {
        List<? extends XcnfPojo> keylists = serializerContext.getJdbcTemplate().query("select sl_name keylist_name,DECODE(on_demand,'x',1,on_demand)on_demand,key_column,value_column,valid_column,src_package package_name from xcnf_keylist where view_name=? order by sl_name", pojoClassRowMapperCache.getUnchecked(XcnfViewKeylistPojo.class), viewName);
        serializePojos(keylists, "keylists");
    }

    /**
     * A null context or profile makes nvl(?,column) compare the column with itself, so that filter
     * matches every row whose column is not null. For example, queryLayouts(v, null, 3) returns
     * profile 3 in every non-null context.
     */
    protected List<? extends XcnfPojo> queryLayouts(String viewName, String context, Integer layoutProfile) {
        return serializerContext.getJdbcTemplate().query("select profile_nr,context,usr_order,DECODE(horizontal_split,'x',1,horizontal_split)horizontal_split,x_width,y_top,y_bottom,x_pos,y_pos,column_layout,export_layout,sort_layout,filter_layout,DECODE(scrollable,'x',1,scrollable)scrollable,buttons,expert_level from xcnf_view_layout where view_name=? and context=nvl(?,context) and profile_nr=nvl(?,profile_nr)order by context,profile_nr", pojoClassRowMapperCache.getUnchecked(XcnfViewLayoutPojo.class), viewName, context, layoutProfile);
    }

    /**
     * Writes nothing, not even the viewLayouts wrapper, when the list is empty.
     */
    protected void serializeLayouts(final String targetViewName, List<? extends XcnfPojo> layouts) throws XMLStreamException, IllegalAccessException {
        serializePojos(layouts, "viewLayouts", new Attribute(VIEW_NAME_ATTRIBUTE_TAG, targetViewName));
    }

    /**
     * Uses the same null-means-any filtering on context and profile as queryLayouts, and
     * additionally sorts by parameter name.
     */
    protected List<? extends XcnfPojo> queryParameters(String viewName, String context, Integer layoutProfile) {
        return serializerContext.getJdbcTemplate().query("select name parameter_name,context,profile_nr,value,value2,value3,value4 from xcnf_parameter where view_name=? and context=nvl(?,context) and profile_nr=nvl(?,profile_nr)order by context,profile_nr,name", pojoClassRowMapperCache.getUnchecked(XcnfViewParameterPojo.class), viewName, context, layoutProfile);
    }

    /**
     * Wraps the parameters in viewParameters tagged with the target name, and writes nothing for
     * an empty list.
     */
    protected void serializeParameters(final String targetViewName, List<? extends XcnfPojo> parameters) throws XMLStreamException, IllegalAccessException {
        serializePojos(parameters, "viewParameters", new Attribute(VIEW_NAME_ATTRIBUTE_TAG, targetViewName));
    }

    /**
     * The inner join with XCNF_EE_USERS drops pivots whose owner id has no user row. Results sort
     * by the first two selected columns, profile name and then owner.
     */
    protected List<? extends XcnfPojo> queryPivots(String viewName) {
        return serializerContext.getJdbcTemplate().query("select PROFILE_NAME,ERZ_BENUTZER_NR OWNER,RENDERER,SORT_ALL from XCNF_EE join XCNF_EE_USERS ON XCNF_EE.ERZ_BENUTZER_NR=XCNF_EE_USERS.USR_ID where VIEW_NAME=? order by 1,2", pojoClassRowMapperCache.getUnchecked(XcnfViewPivotPojo.class), viewName);
    }

    /**
     * The source viewName drives the nested column queries, while the wrapper carries
     * targetViewName; each pivot element gets its pivotColumns nested inside it before it closes.
     */
    protected void serializePivots(String viewName, String targetViewName, List<? extends XcnfPojo> pivots) throws XMLStreamException, IllegalAccessException {
        if (!pivots.isEmpty()) {
            xmlStreamWriter.writeStartElement("viewPivots");
            xmlStreamWriter.writeAttribute(VIEW_NAME_ATTRIBUTE_TAG, targetViewName);
            for (XcnfPojo pivot : pivots) {
                xmlStreamWriter.writeStartElement(pivot.getElementName());
                writeAttributes(pivot);
                writeElements(pivot);
                // The profile name and owner from this pivot row are the keys that pick its
                // columns.
                serializePivotColumns(viewName, ((XcnfViewPivotPojo) pivot).getProfileName(), ((XcnfViewPivotPojo) pivot).getOwner());
                xmlStreamWriter.writeEndElement();
            }
            xmlStreamWriter.writeEndElement();
        }
    }

    /**
     * Columns are filtered by view, profile name and owner id, with SORTIERUNG renamed to RANK and
     * IS_KEY to KEY so they match the POJO properties.
     */
    private void serializePivotColumns(String viewName, String profileName, Integer owner) throws XMLStreamException, IllegalAccessException {
        List<? extends XcnfPojo> pivotColumns = serializerContext.getJdbcTemplate().query("select ID,COLUMN_NAME,COLUMN_TYPE,COLUMN_LABEL,VALUE_TYPE,EXCEL_TYPE,ALIGNMENT,RENDERER,SORTIERUNG RANK,IS_KEY KEY,SORT,LABEL_ALIGNMENT,AGG_FUNC,AGG_DISPLAY,ADD_COLUMN_TYPE,NULL_FIRST,AGG_PARAM from XCNF_ZT_EE join XCNF_EE_USERS ON XCNF_ZT_EE.ERZ_BENUTZER_NR=XCNF_EE_USERS.USR_ID where VIEW_NAME=? and PROFILE_NAME=? and ERZ_BENUTZER_NR=? order by 1,2,3", pojoClassRowMapperCache.getUnchecked(XcnfViewPivotColumnPojo.class), viewName, profileName, owner);
        serializePojos(pivotColumns, "pivotColumns");
    }

    /**
     * An empty list writes nothing. Otherwise the wrapper element is opened, the extra attributes
     * go first as the XML writer requires, and then one child element is written per POJO in list
     * order.
     */
    private void serializePojos(List<? extends XcnfPojo> xcnfPojos, String elementName, Attribute... attributes) throws XMLStreamException, IllegalAccessException {
        if (!xcnfPojos.isEmpty()) {
            xmlStreamWriter.writeStartElement(elementName);
            for (Attribute attribute : attributes) {
                xmlStreamWriter.writeAttribute(attribute.name, attribute.value);
            }
            for (XcnfPojo xcnfPojo : xcnfPojos) {
                serializePojo(xcnfPojo);
            }
            xmlStreamWriter.writeEndElement();
        }
    }

    /**
     * The element name comes from the POJO itself; its attributes must be written before
     * writeElements adds child content.
     */
    private void serializePojo(XcnfPojo xcnfPojo) throws XMLStreamException, IllegalAccessException {
        xmlStreamWriter.writeStartElement(xcnfPojo.getElementName());
        writeAttributes(xcnfPojo);
        writeElements(xcnfPojo);
        xmlStreamWriter.writeEndElement();
    }

    /**
     * Only fields declared on the POJO's own runtime class are examined; inherited fields are
     * skipped. Their order follows getDeclaredFields, which Java does not promise to keep in
     * source order.
     */
    private void writeAttributes(XcnfPojo pojo) throws IllegalAccessException, XMLStreamException {
        final Field[] declaredFields = pojo.getClass().getDeclaredFields();
        final List<Field> attributes = Arrays.stream(declaredFields).filter(f -> f.isAnnotationPresent(XmlAttribute.class)).collect(Collectors.toList());
        for (Field attribute : attributes) {
            attribute.setAccessible(true);
            final Object attributeValue = attribute.get(pojo);
            XmlAttribute attributeAnnotation = attribute.getAnnotation(XmlAttribute.class);
            // A null value is skipped unless the annotation marks it required, in which case
            // String.valueOf writes the text null.
            if (attributeAnnotation.required() || attributeValue != null) {
                // An empty annotation name falls back to the Java field name.
                final String attributeName = (attributeAnnotation.name().isEmpty() ? attribute.getName() : attributeAnnotation.name());
                xmlStreamWriter.writeAttribute(attributeName, String.valueOf(attributeValue));
            }
        }
    }

    /**
     * Uses the same field lookup as writeAttributes but writes child elements. A required field
     * that is null becomes an empty element, and a null field that is not required is left out.
     */
    private void writeElements(XcnfPojo pojo) throws IllegalAccessException, XMLStreamException {
        final Field[] declaredFields = pojo.getClass().getDeclaredFields();
        final List<Field> elements = Arrays.stream(declaredFields).filter(f -> f.isAnnotationPresent(XmlElement.class)).collect(Collectors.toList());
        for (Field element : elements) {
            element.setAccessible(true);
            final Object elementValue = element.get(pojo);
            XmlElement elementAnnotation = element.getAnnotation(XmlElement.class);
            if (elementAnnotation.required() || elementValue != null) {
                final String elementName = (elementAnnotation.name().isEmpty() ? element.getName() : elementAnnotation.name());
                if (elementValue == null) {
                    xmlStreamWriter.writeEmptyElement(elementName);
                } else {
                    xmlStreamWriter.writeStartElement(elementName);
                    // writeCData keeps the text unescaped inside a CDATA section, while
                    // writeCharacters escapes markup characters such as < and &.
                    if (elementAnnotation.cdata()) {
                        xmlStreamWriter.writeCData(elementValue.toString());
                    } else {
                        xmlStreamWriter.writeCharacters(elementValue.toString());
                    }
                    xmlStreamWriter.writeEndElement();
                }
            }
        }
    }
}
