/*
 * Binds one view's layouts to and from XML through JAXB. The viewLayouts root carries the required
 * viewName attribute and a list of layout elements. Each layout is a Layout with optional child
 * elements and the required context and profileNr attributes. JAXB reads and writes the fields
 * directly, so the getters and the few setters serve only Java callers.
 */
package xcnf.tools.view.changelog;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The layouts of one view (xcnf_view_layout rows), one per profile and context.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "layout"
})
@XmlRootElement(name = "viewLayouts")
public class ViewLayouts {

    // Stays null until unmarshalling adds an element or getLayout is first called. With field
    // access and no element annotation, each entry becomes a child element named after the field,
    // layout.
    protected List<Layout> layout;
    @XmlAttribute(name = "viewName", required = true)
    protected String viewName;

    // Creates the list on first use, so it never returns null. Callers change this live list
    // directly, since there is no setter.
    public List<Layout> getLayout() {
        if (layout == null) {
            layout = new ArrayList<>();
        }
        return layout;
    }

    public String getViewName() {
        return viewName;
    }

    // The propOrder fixes the order of the child elements when marshalled. JAXB requires every
    // element field to be listed there, so a new field must be added to it too.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "usrOrder", "horizontalSplit", "xWidth", "yTop", "yBottom", "xPos", "yPos",
            "columnLayout", "exportLayout", "sortLayout", "filterLayout", "scrollable", "buttons",
            "expertLevel"
    })
    public static class Layout {

        protected String usrOrder;
        // The wrapper types stay null when the element is absent, which keeps a missing value
        // apart from false or zero.
        protected Boolean horizontalSplit;
        protected Integer xWidth;
        protected Integer yTop;
        protected Integer yBottom;
        protected Integer xPos;
        protected Integer yPos;
        protected String columnLayout;
        protected String exportLayout;
        protected String sortLayout;
        protected String filterLayout;
        protected Boolean scrollable;
        protected Integer buttons;
        protected Integer expertLevel;
        // Context and profileNr are XML attributes rather than elements, so they stay out of
        // propOrder.
        @XmlAttribute(name = "context", required = true)
        protected String context;
        @XmlAttribute(name = "profileNr", required = true)
        protected int profileNr;

        public String getUsrOrder() {
            return usrOrder;
        }

        public Boolean isHorizontalSplit() {
            return horizontalSplit;
        }

        public Integer getXWidth() {
            return xWidth;
        }

        public Integer getYTop() {
            return yTop;
        }

        public Integer getYBottom() {
            return yBottom;
        }

        public Integer getXPos() {
            return xPos;
        }

        public Integer getYPos() {
            return yPos;
        }

        public String getColumnLayout() {
            return columnLayout;
        }

        public String getExportLayout() {
            return exportLayout;
        }

        public String getSortLayout() {
            return sortLayout;
        }

        public String getFilterLayout() {
            return filterLayout;
        }

        public Boolean isScrollable() {
            return scrollable;
        }

        public Integer getButtons() {
            return buttons;
        }

        public Integer getExpertLevel() {
            return expertLevel;
        }

        public void setExpertLevel(Integer value) {
            this.expertLevel = value;
        }

        public String getContext() {
            return context;
        }

        public void setContext(String value) {
            this.context = value;
        }

        public int getProfileNr() {
            return profileNr;
        }

        public void setProfileNr(int value) {
            this.profileNr = value;
        }
    }
}
