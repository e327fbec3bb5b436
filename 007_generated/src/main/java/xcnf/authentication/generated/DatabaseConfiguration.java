/*
 * Holds one database's connection data, bound by JAXB field by field in the order url, user,
 * password and settings, with settings sent as a list of key and value entries.
 */
package xcnf.authentication.generated;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A database: JDBC url, user, password and further settings.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "databaseConfiguration", propOrder = {
    "url",
    "user",
    "password",
    "settings"
})
public class DatabaseConfiguration {

    protected String url;
    protected String user;
    protected String password;
    // Settings and Entry have no accessors here, so JAXB reads and writes their fields directly
    // through FIELD access.
    protected DatabaseConfiguration.Settings settings;

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String value) {
        this.user = value;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * The settings map, as a list of entries.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "entry"
    })
    public static class Settings {

        // The entries are kept in the order they come, and nothing in this class checks that their
        // keys are unique.
        protected List<DatabaseConfiguration.Settings.Entry> entry;

        /**
         * One setting: key and value.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "key",
            "value"
        })
        public static class Entry {

            // One setting's key and value, both as text.
            protected String key;
            protected String value;

        }

    }

}
