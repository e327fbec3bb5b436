/*
 * Exports views from the database as change-log XML. serialize(List) sizes the progress tracker
 * and writes one file per view through write(), which opens the root element, lets the chosen
 * change-set serializers add their children and closes it; it then may add a viewlist of includes.
 * Each public call builds a fresh Context holding the option set and a JdbcTemplate over the view
 * context's data source, shared by all serializers of that call. The target is either a directory,
 * created when missing, or a zip file system that replaces any file at the path.
 */
package xcnf.tools.view.changelog.serializer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.Configuration;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.progress.ProgressTicker;
import xcnf.core.swing.progress.ProgressTickerMultiplexer;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.FileTools;

/**
 * Writes views from the XCNF_* tables as change logs, one file "&lt;view&gt;.xml" per view with a
 * change set per section chosen by the options (see {@link StandardSerializeOption}), into a
 * directory or, with zip serialization, into a zip file. With {@link IncludeSerializeOption#LIST}
 * the file {@value #VIEWLIST_FILENAME} includes them all.
 */
public final class XcnfSerializer {

    /**
     * Zip serialization is set by the system property "&lt;package&gt;.zip" (true or false), read
     * once when the class is loaded.
     */
    private static final boolean ZIP_SERIALIZATION = Boolean.getBoolean(XcnfSerializer.class.getPackage().getName() + ".zip");

    /**
     * Written into the same directory as the view files, so its includes, marked relative to it,
     * resolve to those files.
     */
    static final String VIEWLIST_FILENAME = "views.viewlist.xml";

    /**
     * Without LayoutSerializeOption.ANY or IncludeSerializeOption.LIST: only the default layout
     * profile with context "*", and no viewlist.
     */
    private static final SerializeOption[] DEFAULT_SERIALIZATION_OPTIONS = {
            StandardSerializeOption.VIEW,
            StandardSerializeOption.LAYOUT,
            StandardSerializeOption.PARAMETER,
            StandardSerializeOption.PIVOT
    };

    private final ViewContext viewContext;
    private final Path path;
    private final ProgressTracker progressTracker;
    /**
     * Status messages go through a multiplexer over the same tracker whose maximum and value
     * serialize(List) sets.
     */
    private final ProgressTicker progressTicker;

    /**
     * @param path the directory to write to, or with zip serialization the zip file unless it is
     *             an existing directory
     */
    public XcnfSerializer(ViewContext viewContext, Path path, ProgressTracker progressTracker) {
        this.viewContext = viewContext;
        this.path = path;
        this.progressTracker = progressTracker;
        this.progressTicker = new ProgressTickerMultiplexer(progressTracker);
    }

    public static boolean isZipSerialization() {
        return ZIP_SERIALIZATION;
    }

    /** Writes the views with their description, layouts, parameters and pivots. */
    public void serialize(List<String> viewNames) throws IOException {
        serialize(viewNames, DEFAULT_SERIALIZATION_OPTIONS);
    }

    public void serialize(List<String> viewNames, SerializeOption... options) throws IOException {
        // An existing directory gets plain files even in zip mode; otherwise any file at the path
        // is deleted first, so no entries of an earlier export survive in the new zip.
        if (ZIP_SERIALIZATION && !Files.isDirectory(path)) {
            Files.deleteIfExists(path);
            // The zip file system stays open until every view and the viewlist are written, and
            // try-with-resources closes it afterwards.
            try (FileSystem zipFileSystem = FileTools.newZipFileSystem(path, true)) {
                serialize(zipFileSystem.getPath("/"), viewNames, new Context(options));
            }
        } else {
            // createDirectories returns the path and does not fail when the directory already
            // exists.
            serialize(Files.createDirectories(path), viewNames, new Context(options));
        }
    }

    /** Writes the view under the name targetViewName into the directory and returns the file. */
    public Path serialize(String viewName, String targetViewName, SerializeOption... options) throws IOException {
        // Always writes into a directory, even in zip mode. targetViewName names both the file and
        // the view inside it, while viewName selects the rows read.
        return serialize(Files.createDirectories(path), viewName, targetViewName, new Context(options));
    }

    private void serialize(Path directory, List<String> viewNames, Context context) throws IOException {
        // With an empty list the maximum is 0 and no view file is written; LIST still yields a
        // viewlist with no includes.
        progressTracker.setMaximum(viewNames.size());
        for (String viewName : viewNames) {
            progressTicker.issue("Serialize " + viewName);
            // Source and target name are the same here, so each file is "<view>.xml", which
            // matches the include names below.
            serialize(directory, viewName, viewName, context);
            progressTracker.increaseValue();
        }
        if (context.options.contains(IncludeSerializeOption.LIST)) {
            write(directory.resolve(VIEWLIST_FILENAME), xmlStreamWriter -> {
                for (String viewName : viewNames) {
                    xmlStreamWriter.writeEmptyElement("include");
                    xmlStreamWriter.writeAttribute("file", viewName + ".xml");
                    xmlStreamWriter.writeAttribute("relativeToChangelogFile", "true");
                }
            });
        }
        progressTicker.issue("Finished!");
    }

    private Path serialize(Path directory, String viewName, String targetViewName, Context context) throws IOException {
        // An existing file of that name is overwritten, because Files.newOutputStream truncates by
        // default.
        Path file = directory.resolve(targetViewName + ".xml");
        write(file, xmlStreamWriter -> {
            // Serializers are built anew for each file and share its writer. With no section
            // option the root element stays empty.
            for (XcnfViewChangeLogSerializer changeSetSerializer : changeSetSerializersOf(context, xmlStreamWriter)) {
                changeSetSerializer.serializeChangeLogChildren(viewName, targetViewName);
            }
        });
        return file;
    }

    private static List<XcnfViewChangeLogSerializer> changeSetSerializersOf(Context context, XMLStreamWriter xmlStreamWriter) {
        // Each call makes new serializer instances bound to the one writer of the current file.
        List<XcnfViewChangeLogSerializer> serializers = new ArrayList<>();
        // layouts follow the description, whose import may have given the view a minimal default
        // layout that they replace
        if (context.options.contains(StandardSerializeOption.VIEW)) {
            serializers.add(new XcnfViewDescriptionSerializer(context, xmlStreamWriter));
        }
        if (context.options.contains(StandardSerializeOption.LAYOUT)) {
            serializers.add(new XcnfViewLayoutSerializer(context, xmlStreamWriter));
        }
        if (context.options.contains(StandardSerializeOption.PARAMETER)) {
            serializers.add(new XcnfViewParameterSerializer(context, xmlStreamWriter));
        }
        if (context.options.contains(StandardSerializeOption.PIVOT)) {
            serializers.add(new XcnfViewPivotSerializer(context, xmlStreamWriter));
        }
        return serializers;
    }

    /**
     * Lets the lambdas above throw IOException and XMLStreamException, which a plain Consumer
     * could not.
     */
    private interface ChangeLogChildrenWriter {
        void write(XMLStreamWriter xmlStreamWriter) throws IOException, XMLStreamException;
    }

    private static void write(Path file, ChangeLogChildrenWriter childrenWriter) throws IOException {
        try (OutputStream outputStream = Files.newOutputStream(file)) {
            // The stream is encoded as UTF-8, matching the encoding that startChangeLog declares.
            XMLStreamWriter xmlStreamWriter = XMLOutputFactory.newInstance().createXMLStreamWriter(outputStream, "UTF-8");
            XcnfViewChangeLogSerializer.startChangeLog(xmlStreamWriter);
            childrenWriter.write(xmlStreamWriter);
            XcnfViewChangeLogSerializer.endChangeLog(xmlStreamWriter);
            // Closing an XMLStreamWriter does not close the underlying stream, so the try block
            // closes the file.
            xmlStreamWriter.close();
        } catch (XMLStreamException failure) {
            // Wraps XML errors so callers handle only IOException; an IOException from the
            // children writer passes through unchanged.
            throw new IOException(failure);
        }
    }

    /**
     * Inner class, so it reads viewContext of the enclosing serializer; each instance opens its
     * own JdbcTemplate over that data source.
     */
    private final class Context implements XcnfSerializerContext {

        private final JdbcTemplate jdbcTemplate = new JdbcTemplate(viewContext.getDataSource());
        private final Set<SerializeOption> options;

        Context(SerializeOption[] options) {
            // Copied into a set: duplicate options collapse, and an empty array selects no section
            // at all.
            this.options = new HashSet<>(Arrays.asList(options));
        }

        @Override
        public JdbcTemplate getJdbcTemplate() {
            return jdbcTemplate;
        }

        @Override
        public Set<SerializeOption> getOptions() {
            return options;
        }

        @Override
        public Map<String, String> getViewNameToContextMap() {
            // Empty, so the serializers here give no change set a context attribute.
            return Map.of();
        }

        @Override
        public String getLayoutContext() {
            // null asks for every layout context; "*" is used when ANY is absent.
            return options.contains(LayoutSerializeOption.ANY) ? null : "*";
        }

        @Override
        public Integer getLayoutProfile() {
            // Likewise, null means every profile; without ANY only the default profile number is
            // written.
            return options.contains(LayoutSerializeOption.ANY) ? null : Configuration.DEFAULT_LAYOUT_PROFILE_NR;
        }
    }
}
