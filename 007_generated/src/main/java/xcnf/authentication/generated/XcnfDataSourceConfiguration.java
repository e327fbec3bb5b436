/*
 * Binds the data source that a login gets back: it wraps a single database configuration with its
 * url, user, password and settings.
 */
package xcnf.authentication.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The data source a login gets: its database configuration.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "xcnfDataSourceConfiguration", propOrder = {
    "databaseConfiguration"
})
public class XcnfDataSourceConfiguration {

    protected DatabaseConfiguration databaseConfiguration;

    public DatabaseConfiguration getDatabaseConfiguration() {
        return databaseConfiguration;
    }

    public void setDatabaseConfiguration(DatabaseConfiguration value) {
        this.databaseConfiguration = value;
    }

}
