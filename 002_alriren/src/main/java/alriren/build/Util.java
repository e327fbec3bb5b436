/*
 * Loads a UI description from a URL by unmarshalling it with JAXB into the tree rooted at
 * VisitableUi. The context is built for this class's package and class loader, and an
 * ObjectFactory from the same package is registered on the unmarshaller under whichever property
 * name the running JAXB implementation accepts.
 */
package alriren.build;

import java.io.BufferedInputStream;
import java.net.URL;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Util {

    private static final Logger LOGGER = LoggerFactory.getLogger(Util.class);

    private Util() {}

    public static VisitableUi loadUI(URL url) throws BuildException {
        // Read only for logging and for the error message.
        String jaxbContextFactoryFQCN = System.getProperty("javax.xml.bind.JAXBContextFactory");
        LOGGER.debug("JAXB context factory FQN: {}", jaxbContextFactoryFQCN);

        // The stream is closed on every path by try-with-resources.
        try (BufferedInputStream is = new BufferedInputStream(url.openStream())) {
            ClassLoader classLoader = Util.class.getClassLoader();
            LOGGER.debug("Build JAXB context backed by ClassLoader: {}", classLoader);
            JAXBContext jc = JAXBContext.newInstance(Util.class.getPackage().getName(), classLoader);
            LOGGER.debug("JAXB context FQCN: {}", jc.getClass().getName());

            Unmarshaller unmarshaller = jc.createUnmarshaller();
            LOGGER.info(unmarshaller.getClass().toString());

            unmarshaller = jc.createUnmarshaller();
            // The ObjectFactory property name differs between the standalone and the JDK-internal JAXB implementation
            try {
                unmarshaller.setProperty("com.sun.xml.bind.ObjectFactory", new ObjectFactory());
            } catch (PropertyException ex) {
                LOGGER.debug("Can't use com.sun.xml.bind.ObjectFactory", ex);
                // If this name is also rejected, the PropertyException reaches the outer catch and
                // becomes a BuildException.
                unmarshaller.setProperty("com.sun.xml.internal.bind.ObjectFactory", new ObjectFactory());
            }

            JAXBElement<?> element = (JAXBElement<?>) unmarshaller.unmarshal(is);

            return (VisitableUi) element.getValue();
        } catch (Exception e) {
            String msg = "Failed to unmarshall ui with specified context factory: " + jaxbContextFactoryFQCN;
            LOGGER.error(msg, e);
            throw new BuildException(msg, e);
        }
    }

}
