/*
 * Builds changelog templates and file names from Spring resources, and handles resources inside
 * jar files separately. When a resource URL uses the jar protocol and opens a JarURLConnection,
 * the file name is the entry path after the last '!', and the template's author, version and
 * description come from the jar manifest's main attributes. Any other resource uses its own file
 * name and description. filenameOf also falls back to the description when the URL cannot be
 * resolved or the resource is not a file.
 */
package xcnf.tools.view.changelog.deserializer;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;

import xcnf.core.util.Loggers;

/**
 * Utility class for changelogs.
 */
public final class Changelogs {

    private static final Logger LOGGER = LoggerFactory.getLogger(Changelogs.class);
    private static final String MANIFEST_BUILD_NUMBER = "Build-Number";
    private static final String MANIFEST_BUILD_KEY = "Build-Key";
    private static final String MANIFEST_REVISION_NUMBER = "Revision-Number";

    private Changelogs() {
        super();
    }

    /**
     * Returns a new changelog initialized with standard values taken from the resource if possible.
     *
     * @param resource the resource the changelog is based on.
     * @return a new template of a changelog for the specified resource.
     * @throws IOException if retrieving the file URL fails.
     */
    public static Changelog buildChangelogTemplateOf(final Resource resource) throws IOException {
        // Unlike filenameOf, a failing getURL is not caught here and propagates to the caller.
        final URL resourceURL = resource.getURL();

        // Only jar URLs open a connection. A jar URL whose connection is not a JarURLConnection
        // falls through to the generic template below.
        if ("jar".equals(resourceURL.getProtocol())) {
            final URLConnection resourceConnection = resourceURL.openConnection();
            if (resourceConnection instanceof JarURLConnection) {
                return buildChangelogTemplateOf((JarURLConnection) resourceConnection);
            }
        }

        final Changelog changelogTemplate = Changelog.of();
        changelogTemplate.filename = resource.getFilename();
        changelogTemplate.description = resource.getDescription();

        return changelogTemplate;
    }

    private static Changelog buildChangelogTemplateOf(final JarURLConnection jarURLConnection) throws IOException {
        final Changelog changelogTemplate = Changelog.of();
        // The file name is the entry path inside the jar, not the jar's own name.
        changelogTemplate.filename = filenameOf(jarURLConnection);

        // A jar without a manifest has no attributes, so all of them are null.
        final Manifest manifest = jarURLConnection.getManifest();
        final Attributes mainAttributes = (manifest == null) ? new Attributes() : manifest.getMainAttributes();
        changelogTemplate.author = mainAttributes.getValue(Attributes.Name.IMPLEMENTATION_VENDOR);
        final String version = mainAttributes.getValue(Attributes.Name.IMPLEMENTATION_VERSION);
        changelogTemplate.xcnf = version;
        final String revisionNumber = mainAttributes.getValue(MANIFEST_REVISION_NUMBER);
        final String buildNumber = mainAttributes.getValue(MANIFEST_BUILD_NUMBER);
        final String buildkey = mainAttributes.getValue(MANIFEST_BUILD_KEY);
        // Missing attributes are concatenated as the text null, so a jar without a manifest yields
        // "Version: null, Revision: null, Build: null@null". Version 1.2, revision 345, build 17
        // and key K give "Version: 1.2, Revision: 345, Build: 17@K".
        changelogTemplate.description = "Version: " + version + ", Revision: " + revisionNumber + ", Build: "
                + buildNumber + "@" + buildkey;

        return changelogTemplate;
    }

    static String filenameOf(Resource resource) throws IOException {
        final URL resourceURL;
        try {
            resourceURL = resource.getURL();
        } catch (IOException failure) {
            // The failure is logged and swallowed, so callers still get a usable name.
            Loggers.logIgnoredThrowable(LOGGER, failure);
            // Fall back to the description if the URL cannot be resolved
            return resource.getDescription();
        }
        if ("jar".equals(resourceURL.getProtocol())) {
            final URLConnection resourceConnection = resourceURL.openConnection();
            if (resourceConnection instanceof JarURLConnection) {
                return filenameOf((JarURLConnection) resourceConnection);
            }
        }
        // A non-file resource, such as one on the classpath outside a jar, is named by its
        // description.
        return resource.isFile() ? resource.getFilename() : resource.getDescription();
    }

    private static String filenameOf(final JarURLConnection jarURLConnection) {
        // For jar:file:/lib/app.jar!/db/views.xml this takes "/db/views.xml", and the next line
        // drops the leading slash to give "db/views.xml". Without any '!', lastIndexOf gives -1,
        // so the whole URL is kept.
        final String path = jarURLConnection.getURL().toExternalForm().substring(jarURLConnection.getURL().toString().lastIndexOf('!') + 1);
        return path.startsWith("/") ? path.substring(1) : path;
    }
}
