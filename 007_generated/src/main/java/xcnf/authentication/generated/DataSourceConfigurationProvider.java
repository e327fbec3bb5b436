package xcnf.authentication.generated;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * The port type of the data-source configuration service: it answers a user's login with the
 * database that user works on.
 * 
 */
@WebService(name = "DataSourceConfigurationProvider", targetNamespace = "urn:xcnf:auth:1.0")
@XmlSeeAlso({
    ObjectFactory.class
})
public interface DataSourceConfigurationProvider {

    /**
     * 
     * @param userLogin
     * @return
     *     returns xcnf.authentication.generated.XcnfDataSourceConfiguration
     * @throws DataSourceConfigurationProviderException_Exception
     */
    @WebMethod
    @WebResult(name = "return", targetNamespace = "")
    @RequestWrapper(localName = "getDataSourceConfiguration", targetNamespace = "urn:xcnf:auth:1.0", className = "xcnf.authentication.generated.GetDataSourceConfiguration")
    @ResponseWrapper(localName = "getDataSourceConfigurationResponse", targetNamespace = "urn:xcnf:auth:1.0", className = "xcnf.authentication.generated.GetDataSourceConfigurationResponse")
    public XcnfDataSourceConfiguration getDataSourceConfiguration(
        @WebParam(name = "userLogin", targetNamespace = "")
        UserLogin userLogin)
        throws DataSourceConfigurationProviderException_Exception
    ;

}
