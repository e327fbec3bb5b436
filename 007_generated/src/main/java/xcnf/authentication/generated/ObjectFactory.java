package xcnf.authentication.generated;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the xcnf.authentication.generated package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * These names must stay identical to the element names in urn:xcnf:auth:1.0, compared
     * case-sensitively: the request and response elements start lower-case, the fault element
     * upper-case.
     */
    private static final QName _DataSourceConfigurationProviderException_QNAME =
        new QName("urn:xcnf:auth:1.0", "DataSourceConfigurationProviderException");
    private static final QName _GetDataSourceConfiguration_QNAME =
        new QName("urn:xcnf:auth:1.0", "getDataSourceConfiguration");
    private static final QName _GetDataSourceConfigurationResponse_QNAME =
        new QName("urn:xcnf:auth:1.0", "getDataSourceConfigurationResponse");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: xcnf.authentication.generated
     * 
     */
    public ObjectFactory() {
        super();
    }

    /**
     * Create an instance of {@link DatabaseConfiguration }
     * 
     */
    public DatabaseConfiguration createDatabaseConfiguration() {
        // Each no-argument factory returns a new, empty instance; the caller fills in every field.
        return new DatabaseConfiguration();
    }

    /**
     * Create an instance of {@link DatabaseConfiguration.Settings }
     * 
     */
    public DatabaseConfiguration.Settings createDatabaseConfigurationSettings() {
        // Settings and Entry are static nested types, so they are built without any
        // DatabaseConfiguration instance, and nothing here links them to one.
        return new DatabaseConfiguration.Settings();
    }

    /**
     * Create an instance of
     * {@link DataSourceConfigurationProviderException }
     * 
     */
    public DataSourceConfigurationProviderException createDataSourceConfigurationProviderException() {
        return new DataSourceConfigurationProviderException();
    }

    /**
     * Create an instance of {@link GetDataSourceConfiguration }
     * 
     */
    public GetDataSourceConfiguration createGetDataSourceConfiguration() {
        return new GetDataSourceConfiguration();
    }

    /**
     * Create an instance of {@link GetDataSourceConfigurationResponse }
     * 
     */
    public GetDataSourceConfigurationResponse createGetDataSourceConfigurationResponse() {
        return new GetDataSourceConfigurationResponse();
    }

    /**
     * Create an instance of {@link UserLogin }
     * 
     */
    public UserLogin createUserLogin() {
        return new UserLogin();
    }

    /**
     * Create an instance of {@link XcnfDataSourceConfiguration }
     * 
     */
    public XcnfDataSourceConfiguration createXcnfDataSourceConfiguration() {
        return new XcnfDataSourceConfiguration();
    }

    /**
     * Create an instance of {@link DatabaseConfiguration.Settings.Entry }
     * 
     */
    public DatabaseConfiguration.Settings.Entry createDatabaseConfigurationSettingsEntry() {
        return new DatabaseConfiguration.Settings.Entry();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link DataSourceConfigurationProviderException }{@code >}
     * 
     * @param value
     *            Java instance representing xml element's value.
     * @return the new instance of {@link JAXBElement }{@code <}
     *         {@link DataSourceConfigurationProviderException }{@code >}
     */
    @XmlElementDecl(
        namespace = "urn:xcnf:auth:1.0", name = "DataSourceConfigurationProviderException")
    public JAXBElement<DataSourceConfigurationProviderException> createDataSourceConfigurationProviderException(
                                                                                                                DataSourceConfigurationProviderException value) {
        // The null third argument is the scope, marking a global element rather than one local to
        // a class; the value is wrapped as passed, not copied.
        return new JAXBElement<DataSourceConfigurationProviderException>(_DataSourceConfigurationProviderException_QNAME,
            DataSourceConfigurationProviderException.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link GetDataSourceConfiguration }{@code >}
     * 
     * @param value
     *            Java instance representing xml element's value.
     * @return the new instance of {@link JAXBElement }{@code <}
     *         {@link GetDataSourceConfiguration }{@code >}
     */
    @XmlElementDecl(
        namespace = "urn:xcnf:auth:1.0", name = "getDataSourceConfiguration")
    public JAXBElement<GetDataSourceConfiguration> createGetDataSourceConfiguration(GetDataSourceConfiguration value) {
        // Overloads the no-argument factory of the same name; this one builds nothing new and only
        // wraps the given object under the request element name.
        return new JAXBElement<GetDataSourceConfiguration>(_GetDataSourceConfiguration_QNAME,
            GetDataSourceConfiguration.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link GetDataSourceConfigurationResponse }{@code >}
     * 
     * @param value
     *            Java instance representing xml element's value.
     * @return the new instance of {@link JAXBElement }{@code <}
     *         {@link GetDataSourceConfigurationResponse }{@code >}
     */
    @XmlElementDecl(
        namespace = "urn:xcnf:auth:1.0", name = "getDataSourceConfigurationResponse")
    public JAXBElement<GetDataSourceConfigurationResponse> createGetDataSourceConfigurationResponse(
                                                                                                    GetDataSourceConfigurationResponse value) {
        // The annotation's namespace and name repeat this QName, so a change to one must be made
        // to both.
        return new JAXBElement<GetDataSourceConfigurationResponse>(_GetDataSourceConfigurationResponse_QNAME,
            GetDataSourceConfigurationResponse.class, null, value);
    }

}
