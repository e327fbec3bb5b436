package xcnf.tools.view.changelog;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The root element of a view change log. Its include and changeSet children are read one by one
 * from the stream (see XcnfDeserializer), so only the include entry is bound here; the sections
 * of a change set are bound by ViewDescription, ViewLayouts, ViewParameters and ViewPivots.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "viewChangeLog")
public class ViewChangeLog {

    // Points at another change-log file; a viewlist file holds one include per exported view.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Include {

        @XmlAttribute(name = "file", required = true)
        protected String file;
        // Only true is handled: the file is then resolved against the including file.
        @XmlAttribute(name = "relativeToChangelogFile")
        protected Boolean relativeToChangelogFile;

        public String getFile() {
            return file;
        }

        public Boolean isRelativeToChangelogFile() {
            return relativeToChangelogFile;
        }
    }
}
