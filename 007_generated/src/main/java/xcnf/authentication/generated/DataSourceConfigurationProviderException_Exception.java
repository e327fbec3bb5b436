/*
 * Carries a fault of the data-source service as a checked exception: the message goes to
 * Exception, and the fault bean, which says why a login got no data source, is kept alongside for
 * getFaultInfo.
 */
package xcnf.authentication.generated;

import javax.xml.ws.WebFault;

/**
 * The exception the port throws for the fault DataSourceConfigurationProviderException.
 * 
 */
@WebFault(name = "DataSourceConfigurationProviderException", targetNamespace = "urn:xcnf:auth:1.0")
public class DataSourceConfigurationProviderException_Exception
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private DataSourceConfigurationProviderException faultInfo;

    public DataSourceConfigurationProviderException_Exception(String message, DataSourceConfigurationProviderException faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * Also keeps the underlying failure as the cause.
     */
    public DataSourceConfigurationProviderException_Exception(String message, DataSourceConfigurationProviderException faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    public DataSourceConfigurationProviderException getFaultInfo() {
        return faultInfo;
    }

}
