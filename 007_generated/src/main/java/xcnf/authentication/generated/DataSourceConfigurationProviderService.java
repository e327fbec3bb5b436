/*
 * Builds JAX-WS client proxies for the DataSourceConfigurationProvider port in namespace
 * urn:xcnf:auth:1.0. A static initializer parses the fixed WSDL URL once. Constructors that take
 * no URL get it through __getWsdlLocation, which rethrows any parse failure. The other
 * constructors pass a caller-supplied WSDL URL, and optionally a service name, straight to
 * Service. The getPort methods then ask the base Service for a typed proxy.
 */
package xcnf.authentication.generated;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceFeature;

@WebServiceClient(name = "DataSourceConfigurationProviderService", targetNamespace = "urn:xcnf:auth:1.0", wsdlLocation = "file:/E:/bamboo-home/local-working-dir/WFXCNF-WFXCNF112X-JOB1/xcnf-auth/build/wsdl/DataSourceConfigurationProviderService.wsdl")
public class DataSourceConfigurationProviderService
    extends Service
{

    /**
     * Null when the URL failed to parse; in that case the exception field below is set instead.
     */
    private final static URL DATASOURCECONFIGURATIONPROVIDERSERVICE_WSDL_LOCATION;
    private final static WebServiceException DATASOURCECONFIGURATIONPROVIDERSERVICE_EXCEPTION;
    private final static QName DATASOURCECONFIGURATIONPROVIDERSERVICE_QNAME = new QName("urn:xcnf:auth:1.0", "DataSourceConfigurationProviderService");

    static {
        // Locals are used so that each static final field is assigned exactly once, whichever
        // branch runs.
        URL url = null;
        WebServiceException e = null;
        try {
            url = new URL("file:/E:/bamboo-home/local-working-dir/WFXCNF-WFXCNF112X-JOB1/xcnf-auth/build/wsdl/DataSourceConfigurationProviderService.wsdl");
        } catch (MalformedURLException ex) {
            // The failure is stored rather than thrown so that class loading succeeds; it surfaces
            // only when a constructor that uses the default location runs.
            e = new WebServiceException(ex);
        }
        DATASOURCECONFIGURATIONPROVIDERSERVICE_WSDL_LOCATION = url;
        DATASOURCECONFIGURATIONPROVIDERSERVICE_EXCEPTION = e;
    }

    public DataSourceConfigurationProviderService() {
        super(__getWsdlLocation(), DATASOURCECONFIGURATIONPROVIDERSERVICE_QNAME);
    }

    public DataSourceConfigurationProviderService(WebServiceFeature... features) {
        super(__getWsdlLocation(), DATASOURCECONFIGURATIONPROVIDERSERVICE_QNAME, features);
    }

    /**
     * Lets callers point at a different WSDL while keeping the fixed service QName.
     */
    public DataSourceConfigurationProviderService(URL wsdlLocation) {
        super(wsdlLocation, DATASOURCECONFIGURATIONPROVIDERSERVICE_QNAME);
    }

    public DataSourceConfigurationProviderService(URL wsdlLocation, WebServiceFeature... features) {
        super(wsdlLocation, DATASOURCECONFIGURATIONPROVIDERSERVICE_QNAME, features);
    }

    public DataSourceConfigurationProviderService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public DataSourceConfigurationProviderService(URL wsdlLocation, QName serviceName, WebServiceFeature... features) {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return
     *     returns DataSourceConfigurationProvider
     */
    @WebEndpoint(name = "DataSourceConfigurationProviderPort")
    public DataSourceConfigurationProvider getDataSourceConfigurationProviderPort() {
        // The port QName must match the port name in the WSDL; a new QName is built on each call.
        return super.getPort(new QName("urn:xcnf:auth:1.0", "DataSourceConfigurationProviderPort"), DataSourceConfigurationProvider.class);
    }

    /**
     * 
     * @param features
     *     A list of {@link javax.xml.ws.WebServiceFeature} to configure on the proxy.  Supported features not in the <code>features</code> parameter will have their default values.
     * @return
     *     returns DataSourceConfigurationProvider
     */
    @WebEndpoint(name = "DataSourceConfigurationProviderPort")
    public DataSourceConfigurationProvider getDataSourceConfigurationProviderPort(WebServiceFeature... features) {
        // Supported features not listed here keep their default values on the returned proxy.
        return super.getPort(new QName("urn:xcnf:auth:1.0", "DataSourceConfigurationProviderPort"), DataSourceConfigurationProvider.class, features);
    }

    private static URL __getWsdlLocation() {
        // Throwing here happens while the argument to super(...) is being evaluated, so no Service
        // object is built from a bad location.
        if (DATASOURCECONFIGURATIONPROVIDERSERVICE_EXCEPTION!= null) {
            throw DATASOURCECONFIGURATIONPROVIDERSERVICE_EXCEPTION;
        }
        return DATASOURCECONFIGURATIONPROVIDERSERVICE_WSDL_LOCATION;
    }

}
