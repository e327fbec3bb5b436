/*
 * Binds the response element getDataSourceConfigurationResponse, whose single child holds the data
 * source returned for the login.
 */
package xcnf.authentication.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The response of getDataSourceConfiguration: the data source of the user.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDataSourceConfigurationResponse", propOrder = {
    "_return"
})
public class GetDataSourceConfigurationResponse {

    // The field is named _return because return is a Java keyword, and XmlElement maps it back to
    // the element name.
    @XmlElement(name = "return")
    protected XcnfDataSourceConfiguration _return;

    public XcnfDataSourceConfiguration getReturn() {
        return _return;
    }

    public void setReturn(XcnfDataSourceConfiguration value) {
        this._return = value;
    }

}
