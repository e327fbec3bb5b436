/*
 * Imports view changelog XML into the view context's database and records which changesets ran. A
 * call to deserialize first sets the contexts and options on this object, then runs every given
 * resource through ViewContexts.applyInTransaction. Each resource is either a plain changelog or a
 * zip/jar archive whose XML entries are read one by one. ChangeLogDeserializer walks each
 * changelog with a schema-validating StAX reader, follows relative includes recursively, skips
 * changesets whose context was not requested, and passes each viewDescription, viewLayouts,
 * viewParameters and viewPivots element, bound through JAXB, to part deserializers from a factory
 * chosen by options and database dialect. Nested deserializers read the shared contexts, options,
 * changelog template and minimal-layout registry back through XcnfDeserializerContext.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Stream;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.AbstractResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.WritableResource;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.Assert;

import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.swing.progress.ProgressTicker;
import xcnf.core.swing.progress.ProgressTickerMultiplexer;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.FileTools;
import xcnf.core.util.Iterators;
import xcnf.core.util.Loggers;
import xcnf.core.xml.XMLUtils;
import xcnf.tools.view.changelog.ViewChangeLog;
import xcnf.tools.view.changelog.ViewChangeLogSchema;
import xcnf.tools.view.changelog.ViewDescription;
import xcnf.tools.view.changelog.ViewLayouts;
import xcnf.tools.view.changelog.ViewParameters;
import xcnf.tools.view.changelog.ViewPivots;

/**
 * Holds per-call state (contexts, options, changelog template) that each deserialize call replaces
 * and nested deserializers read through the context interface, so getOptions and
 * getChangelogTemplate return null and getContexts fails until the first call has set them.
 */
public final class XcnfDeserializer implements XcnfDeserializerContext {

    /**
     * Each flag is read once, when the class is initialised, from the system property named after
     * this package plus a suffix, for example the package name followed by ".layout";
     * Boolean.getBoolean yields true only for the value "true" in any letter case, so setting a
     * property later has no effect.
     */
    private static final boolean ANYPROFILE_DESERIALIZATION = Boolean.getBoolean(XcnfDeserializer.class.getPackage().getName() + ".anyprofile");
    private static final boolean LAYOUT_DESERIALIZATION = Boolean.getBoolean(XcnfDeserializer.class.getPackage().getName() + ".layout");
    private static final boolean OVERRIDE_DESERIALIZATION = Boolean.getBoolean(XcnfDeserializer.class.getPackage().getName() + ".override");
    private static final boolean PARAMETER_DESERIALIZATION = Boolean.getBoolean(XcnfDeserializer.class.getPackage().getName() + ".parameter");
    private static final boolean SKIPTOOLTIPS_DESERIALIZATION = Boolean.getBoolean(XcnfDeserializer.class.getPackage().getName() + ".skiptooltips");
    private static final boolean ONLYTOOLTIPS_DESERIALIZATION = Boolean.getBoolean(XcnfDeserializer.class.getPackage().getName() + ".onlytooltips");

    /**
     * Used whenever deserialize is called with no options at all; callers that pass any option
     * replace this set entirely rather than adding to it.
     */
    private static final Set<DeserializeOption> DEFAULT_DESERIALIZATION_OPTIONS;

    static {
        final ImmutableSet.Builder<DeserializeOption> optionsBuilder = ImmutableSet.builder();

        // The onlytooltips flag takes precedence over all the others: with both anyprofile and
        // onlytooltips set, the defaults are just {TooltipDeserializeOption.ONLY}.
        if (ONLYTOOLTIPS_DESERIALIZATION) {
            optionsBuilder.add(TooltipDeserializeOption.ONLY);
        } else {
            if (ANYPROFILE_DESERIALIZATION) {
                // The builder drops duplicates, so also setting the layout or parameter flag still
                // leaves LAYOUT or PARAMETER in the set only once.
                optionsBuilder.addAll(anyprofileOptions());
            }
            if (LAYOUT_DESERIALIZATION) {
                optionsBuilder.add(StandardDeserializeOption.LAYOUT);
            }
            if (OVERRIDE_DESERIALIZATION) {
                optionsBuilder.add(StandardDeserializeOption.OVERRIDE);
            }
            if (PARAMETER_DESERIALIZATION) {
                optionsBuilder.add(StandardDeserializeOption.PARAMETER);
            }
            if (SKIPTOOLTIPS_DESERIALIZATION) {
                optionsBuilder.add(TooltipDeserializeOption.SKIP);
            }
        }
        // Built as an immutable set so the static defaults cannot be changed through getOptions.
        DEFAULT_DESERIALIZATION_OPTIONS = optionsBuilder.build();
    }

    /**
     * Also used by the static nested ChangeLogDeserializer and PathResource classes.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(XcnfDeserializer.class);

    /**
     * Holds the set of view names that were deployed with a minimal default layout.
     */
    private final Set<String> setOfViewNamesDeployedWithMimimalDefaultLayout = new HashSet<>();

    /**
     * View context.
     */
    private final ViewContext viewContext;

    /**
     * Progress ticker.
     */
    private final ProgressTicker progressTicker;

    /**
     * Contexts to consider while deserialization.
     */
    private Set<String> contexts;

    /**
     * Options to consider while deserialization.
     */
    private Set<DeserializeOption> options;

    /**
     * Changelog template to be used for initialization of per changeset changelogs.
     */
    private Changelog changelogTemplate;

    /**
     * Creates a new XCNF deserializer.
     *
     * @param viewContext the view context (<em>mandatory</em>)
     */
    public XcnfDeserializer(final ViewContext viewContext) {
        // An idle tracker lets callers without a progress display use the same code path.
        this(viewContext, ProgressTracker.idle());
    }

    /**
     * Creates a new XCNF deserializer.
     *
     * @param viewContext     the view context (<em>mandatory</em>)
     * @param progressTracker the own progress tracker (<em>mandatory</em>)
     */
    public XcnfDeserializer(final ViewContext viewContext, final ProgressTracker progressTracker) {
        // A null view context fails here at construction rather than later inside the transaction.
        this.viewContext = Objects.requireNonNull(viewContext);
        // Every progress message from this object and from each nested ChangeLogDeserializer goes
        // through this one ticker, obtained via getProgressTicker.
        progressTicker = new ProgressTickerMultiplexer(Objects.requireNonNull(progressTracker));
    }

    /**
     * Returns a fresh mutable copy on each call so callers can add or remove options without
     * touching the shared immutable defaults.
     */
    public static Set<DeserializeOption> defaultOptions() {
        return new HashSet<>(DEFAULT_DESERIALIZATION_OPTIONS);
    }

    /**
     * Returns options that empower anyprofile deserialization.
     *
     * @return the options (<em>mandatory</em>)
     */
    public static final Set<DeserializeOption> anyprofileOptions() {
        // Builds a new mutable set per call that turns on layouts, parameters and pivots together
        // with the ANY variant of each.
        return Sets.newHashSet(StandardDeserializeOption.LAYOUT, LayoutDeserializeOption.ANY,
                StandardDeserializeOption.PARAMETER, ParameterDeserializeOption.ANY,
                StandardDeserializeOption.PIVOT, PivotDeserializeOption.ANY);
    }

    @Override
    public final ViewContext getViewContext() {
        return viewContext;
    }

    @Override
    public final ProgressTicker getProgressTicker() {
        return progressTicker;
    }

    @Override
    public final Set<DeserializeOption> getOptions() {
        // Holds either the immutable defaults or the Set.of result from the last deserialize call.
        return options;
    }

    @Override
    public final Set<String> getContexts() {
        // Copies the set on every call; Set.copyOf throws NullPointerException while contexts is
        // still null, that is before the first deserialize call.
        return Set.copyOf(contexts);
    }

    @Override
    public final Changelog getChangelogTemplate() {
        // Replaced for each top-level resource in deserializeInTransaction, so nested
        // deserializers of a zip see the template built from the archive resource itself.
        return changelogTemplate;
    }

    @Override
    public final boolean isDeployedWithMimimalDefaultLayout(String viewName) {
        // The registry lives as long as this object and is never cleared between deserialize
        // calls; deserializeViewLayouts treats a registered view name as if OVERRIDE were set for
        // its layouts.
        return setOfViewNamesDeployedWithMimimalDefaultLayout.contains(viewName);
    }

    @Override
    public final void registerDeploymentWithMimimalDefaultLayout(String viewName) {
        // Adding a name that is already present leaves the set unchanged.
        setOfViewNamesDeployedWithMimimalDefaultLayout.add(viewName);
    }

    @Override
    public final void deregisterDeploymentWithMimimalDefaultLayout(String viewName) {
        // Removing a name that was never registered leaves the set unchanged.
        setOfViewNamesDeployedWithMimimalDefaultLayout.remove(viewName);
    }

    /**
     * Performs the deserialization in a single transaction.
     */
    public void deserialize(final Resource viewChangeLogResource,
                            final String contexts,
                            DeserializeOption... options) throws IOException {
        // Wraps the single resource in an array so both overloads share one transaction path.
        deserialize(new Resource[]{viewChangeLogResource}, contexts, options);
    }

    /**
     * @see #deserialize(Resource, String, DeserializeOption...)
     */
    public void deserialize(@SuppressWarnings("SameParameterValue") final Resource[] viewChangeLogResources,
                            final String contexts,
                            DeserializeOption... options) throws IOException {

        // Splits on commas, trims each part and drops empty ones; null becomes an empty string and
        // thus an empty set. Example: " prod, ,test " gives {prod, test}. An empty set turns off
        // context filtering in deserializeChangeset.
        this.contexts = Sets.newHashSet(Splitter.on(CharMatcher.is(',')).omitEmptyStrings().trimResults().split(Strings.nullToEmpty(contexts)));
        LOGGER.debug("Deserialize by considering contexts: {}", this.contexts);

        // Set.of throws IllegalArgumentException for a repeated option and NullPointerException
        // for a null one; passing any option discards the system-property defaults.
        this.options = options.length == 0 ? DEFAULT_DESERIALIZATION_OPTIONS : Set.of(options);
        LOGGER.debug("Deserialize by making use of options: {}", this.options);

        // Contexts and options must be assigned before this call, because ChangeLogDeserializer
        // reads them in its constructor.
        deserialize(viewChangeLogResources);
    }

    private void deserialize(Resource[] viewChangeLogResources) throws IOException {
        try {
            // The lambda ignores the data source argument; all resources of this call are handled
            // inside the single applyInTransaction call.
            ViewContexts.applyInTransaction(this.viewContext, dataSource -> this.deserializeInTransaction(viewChangeLogResources));
        } catch (final IOException failure) {
            // An IOException, including those already built with a view name or resource
            // description, is rethrown unchanged.
            throw failure;
        } catch (final Exception failure) {
            // Any other exception, runtime ones included, reaches the caller wrapped in an
            // IOException.
            throw new IOException(failure);
        }
    }

    /**
     * Resources are processed in array order, and the first failure stops the loop; the Void
     * return lets this method serve as a value-returning lambda body.
     */
    private Void deserializeInTransaction(final Resource[] viewChangeLogResources) throws IOException {
        for (Resource viewChangeLogResource : viewChangeLogResources) {
            deserializeInTransaction(viewChangeLogResource);
        }
        // Issued only after every resource has been processed without an exception.
        this.progressTicker.issue("Finished!");
        return null;
    }

    private void deserializeInTransaction(final Resource viewChangeLogResource) throws IOException {
        // Throws IllegalStateException when no transaction is active on the data source, so this
        // method is meant to run only from the applyInTransaction callback.
        Preconditions.checkState(this.viewContext.getDataSource().hasTransaction());
        // Extract the tags and attributes of the ViewChangelog
        changelogTemplate = Changelogs.buildChangelogTemplateOf(viewChangeLogResource);
        // Joins the requested contexts back into one comma-separated string; an empty set yields
        // an empty string, which becomes null. Example: {prod, test} gives "prod,test" or
        // "test,prod", since a HashSet has no fixed order.
        changelogTemplate.contexts = Strings.emptyToNull(String.join(",", this.contexts));

        // Spring resources may report no filename; in that case the resource is read as a plain
        // changelog.
        final String filename = viewChangeLogResource.getFilename();
        // The suffix test is case-sensitive, so "views.ZIP" is parsed as XML rather than opened as
        // an archive.
        if ((filename != null) && (filename.endsWith(".zip") || filename.endsWith(".jar"))) {
            new ZipDeserializer(viewChangeLogResource).deserialize();
        } else {
            new ChangeLogDeserializer(this, viewChangeLogResource).deserialize();
        }
    }

    /**
     * A deserializer for zip-packaged view changesets.
     */
    final class ZipDeserializer {

        /**
         * The resource of the zip file to deserialize.
         */
        private final Resource zipResource;

        /**
         * Creates a new zip changeset deserializer.
         *
         * @param zipResource the resource of the zip file to deserialize
         */
        ZipDeserializer(final Resource zipResource) {
            // The resource must be backed by a file, since deserialize calls getFile on it.
            this.zipResource = zipResource;
        }

        /**
         * Performs the actual deserialization.
         *
         * @throws IOException if anything goes wrong while deserializing
         */
        void deserialize() throws IOException {
            // The archive file system stays open only for this try block, so the PathResources
            // made for its entries are valid only while their deserializers run inside it.
            try (FileSystem zipFS = FileTools.newZipFileSystem(zipResource.getFile().toPath())) {

                // A viewlist file takes precedence: only the first one found is deserialized and
                // the return skips every other XML entry, which are then reached only if that file
                // includes them.
                final Optional<Path> optionalPathToViewlistFile = findViewlistFile(zipFS);
                if (optionalPathToViewlistFile.isPresent()) {
                    new ChangeLogDeserializer(XcnfDeserializer.this, new PathResource(optionalPathToViewlistFile.get())).deserialize();
                    return;
                }

                // Without a viewlist, the depth of the shallowest XML entry decides how deep the
                // search below goes.
                final Optional<Path> optionalPathToFirstXmlFile = findLeastDeepPathToXmlFile(zipFS);
                if (optionalPathToFirstXmlFile.isPresent()) {
                    // For a path like /views/a.xml getNameCount is 2, and Files.find counts depth
                    // from the root the same way, so a limit of 2 finds /views/a.xml and
                    // /other/b.xml but not /views/sub/c.xml.
                    final int constraintDepthToLowestLevel = optionalPathToFirstXmlFile.get().getNameCount();
                    for (final Path root : zipFS.getRootDirectories()) {
                        // Entries are handled in the walk order of Files.find, not sorted by name;
                        // the stream is closed per root by try-with-resources.
                        try (Stream<Path> pathStream = Files.find(root, constraintDepthToLowestLevel, this::isRegularXmlFile)) {
                            for (final Path element : Iterators.toIterable(pathStream.iterator())) {
                                // Every XML entry gets its own ChangeLogDeserializer but shares
                                // this deserializer's context, options and the open transaction;
                                // an archive without any XML file is processed as a no-op.
                                new ChangeLogDeserializer(XcnfDeserializer.this, new PathResource(element)).deserialize();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Tries to find a viewlist file in the given file system.
         *
         * @param fileSystem the file system to search
         * @return an optional path to the viewlist file, {@link Optional#empty()} if none could be found
         * @throws IOException if an exception occurs while querying the file system
         */
        private Optional<Path> findViewlistFile(final FileSystem fileSystem) throws IOException {
            Optional<Path> optionalPathToViewlist;

            // Searches each root at unlimited depth and returns the first match in walk order; the
            // suffix test is applied to the whole path string and is case-sensitive.
            for (Path root : fileSystem.getRootDirectories()) {
                try (Stream<Path> pathStream = Files.find(root, Integer.MAX_VALUE, (element, attributes) -> element.toString().endsWith(".viewlist.xml"))) {
                    optionalPathToViewlist = pathStream.findFirst();
                    if (optionalPathToViewlist.isPresent()) {
                        return optionalPathToViewlist;
                    }
                }
            }

            // Reached when no root holds a matching file, including an archive with no entries.
            return Optional.empty();
        }

        /**
         * Tries to find the path to a regular XML file in the given file system that is located in the least deep directory.
         *
         * @param fileSystem the file system to search
         * @return an optional path to the XML file, {@link Optional#empty()} if none could be found
         * @throws IOException if an exception occurs while querying the file system
         */
        private Optional<Path> findLeastDeepPathToXmlFile(final FileSystem fileSystem) throws IOException {
            // Stays empty when the archive holds no regular XML file, which leaves deserialize
            // with nothing to do.
            Optional<Path> leastDeepPathToXmlFile = Optional.empty();

            for (final Path root : fileSystem.getRootDirectories()) {
                try (Stream<Path> pathStream = Files.find(root, Integer.MAX_VALUE, this::isRegularXmlFile)) {
                    for (final Path pathToXmlFile : Iterators.toIterable(pathStream.iterator())) {
                        // Replaces the candidate when the new file lies no deeper than it, in any
                        // directory. Example: candidate /a/b/x.xml and new /c/y.xml give /c/y.xml.
                        // Among files of one depth the file met last wins.
                        if (!leastDeepPathToXmlFile.isPresent() || (pathToXmlFile.getNameCount() <= leastDeepPathToXmlFile.get().getNameCount())) {
                            leastDeepPathToXmlFile = Optional.of(pathToXmlFile);
                        }
                    }
                }
            }

            // The returned path is only used for its name count, to bound the later search.
            return leastDeepPathToXmlFile;
        }

        /**
         * Checks whether the given path points to a regular XML file. A file is considered an XML file if its file extension equals ".xml".
         *
         * @param path              the path to check
         * @param basicFileAttibute required for {@link Files#find(Path, int, BiPredicate, FileVisitOption...)} predicate
         * @return {@code true} for a regular XML file, {@code false} otherwise
         */
        private boolean isRegularXmlFile(final Path path, final BasicFileAttributes basicFileAttibute) {
            // The attributes passed in by Files.find are not used; the file system is queried
            // again. The extension test is case-sensitive, so "A.XML" is not taken as XML.
            return Files.isRegularFile(path)
                    && path.getFileName().toString().endsWith(".xml");
        }
    }

    /**
     * A view deserializer.
     */
    public static final class ChangeLogDeserializer {

        /**
         * Tags are matched against the local part of the element name only, so namespace prefixes
         * do not affect dispatch.
         */
        private static final String INCLUDE_ELEMENT_TAG = "include";
        private static final String CHANGESET_ELEMENT_TAG = "changeSet";
        private static final String CHANGESET_ID_ATTRIBUTE_TAG = "id";
        private static final String CHANGESET_AUTHOR_ATTRIBUTE_TAG = "author";
        /**
         * Enables to delimit changesets by contexts. If attribute is not present, i. e. {@link XMLStreamReader#getAttributeValue(String, String)} returns <code>null</code> for this attribute, the
         * changeset shall be considered as being valid <em>independently of contexts considered for deserialization</em>.
         */
        private static final String CHANGESET_CONTEXT_ATTRIBUTE_TAG = "context";
        /**
         * The four view element names below are handled only inside a changeSet; each is bound
         * through JAXB to its matching view changelog class.
         */
        private static final String VIEW_DESCRIPTION_ELEMENT_TAG = "viewDescription";
        private static final String VIEW_LAYOUTS_ELEMENT_TAG = "viewLayouts";
        private static final String VIEW_PARAMETERS_ELEMENT_TAG = "viewParameters";
        private static final String VIEW_PIVOTS_ELEMENT_TAG = "viewPivots";

        /**
         * Prefixes for the per-element progress message, chosen by whether the current changeset
         * record has been marked executed.
         */
        private static final String UPDATED_PROGRESS_MESSAGE = "Updated ";
        private static final String SKIPPED_PROGRESS_MESSAGE = "Skipped ";

        /**
         * The context supplies options, contexts, the changelog template, the progress ticker and
         * the minimal-layout registry; it is shared with recursively created deserializers for
         * included files.
         */
        private final XcnfDeserializerContext deserializerContext;
        /**
         * Current changelog source; include paths are resolved relative to it, and it is stored as
         * the filename of each changelog record.
         */
        private final Resource viewChangeLogResource;
        /**
         * Built on the context's data source, so statements run by the part deserializers use the
         * same data source as the transaction.
         */
        private final JdbcTemplate jdbcTemplate;

        /**
         * Created once per changelog resource; every view element asks it for fresh part
         * deserializers, any of which may be absent.
         */
        private final XcnfViewDeserializerFactory deserializerFactory;

        /**
         * Indicator whether the underlying data source points to a Oracle dialect.
         */
        private final boolean oracle;
        /**
         * Taken from the options once at construction and exposed to the part deserializers
         * through skipTooltips().
         */
        private final boolean skipTooltips;

        /**
         * Record of the changeset currently being parsed; set at the start of deserializeChangeset
         * and cleared in its finally block, so the view methods may only run while a changeset is
         * open.
         */
        private Changelog changelog;

        /**
         * The context's options must already be set, because the factory choice and skipTooltips
         * read them here; with XcnfDeserializer that means after its deserialize has assigned
         * them.
         */
        public ChangeLogDeserializer(final XcnfDeserializerContext deserializerContext, final Resource viewChangeLogResource) {
            this.deserializerContext = deserializerContext;
            this.viewChangeLogResource = viewChangeLogResource;
            this.jdbcTemplate = new JdbcTemplate(deserializerContext.getViewContext().getDataSource());
            // The dialect is fixed for the lifetime of this object and must be assigned before
            // createDeserializerFactory, which reads it.
            this.oracle = this.deserializerContext.getViewContext().getDataSource().getDatabaseProduct() == XCNFDataSource.DatabaseProduct.ORACLE;
            this.deserializerFactory = createDeserializerFactory();
            skipTooltips = this.deserializerContext.getOptions().contains(TooltipDeserializeOption.SKIP);
        }

        /**
         * DRY_RUN decides first, then TooltipDeserializeOption.ONLY, then the dialect. Example: a
         * non-Oracle source with {ONLY} gets XcnfViewTooltipUpserterFactory, and {DRY_RUN, ONLY}
         * gets XcnfViewTooltipDryRunnerFactory on any database.
         */
        private final XcnfViewDeserializerFactory createDeserializerFactory() {
            if (deserializerContext.getOptions().contains(StandardDeserializeOption.DRY_RUN)) {
                return deserializerContext.getOptions().contains(TooltipDeserializeOption.ONLY)
                        ? new XcnfViewTooltipDryRunnerFactory(this)
                        : new XcnfViewDryRunnerFactory(this);
            }
            if (deserializerContext.getOptions().contains(TooltipDeserializeOption.ONLY)) {
                return oracle
                        ? new XcnfViewTooltipMergerFactory(this)
                        : new XcnfViewTooltipUpserterFactory(this);
            }
            return oracle
                    ? new XcnfViewMergerFactory(this)
                    : new XcnfViewUpserterFactory(this);
        }

        /**
         * These package-level accessors let the factories and their part deserializers reach the
         * shared context, JDBC template, dialect and tooltip setting.
         */
        final XcnfDeserializerContext getDeserializerContext() {
            return deserializerContext;
        }

        final JdbcTemplate getJdbcTemplate() {
            return jdbcTemplate;
        }

        final boolean isOracle() {
            return oracle;
        }

        final boolean skipTooltips() {
            return skipTooltips;
        }

        /**
         * Performs the actual deserialization.
         *
         * @throws IOException if anything goes wrong while deserializing
         */
        public void deserialize() throws IOException {
            // The buffered stream is closed by try-with-resources whether parsing ends normally or
            // by failure.
            try (BufferedInputStream bufferedViewChangeSetStream = new BufferedInputStream(viewChangeLogResource.getInputStream())) {
                deserialize(bufferedViewChangeSetStream);
            } catch (final DataAccessException | XMLStreamException | JAXBException | ExecutionException failure) {
                // Database, XML, JAXB and execution failures are wrapped with the resource
                // description; an IOException from a nested handler passes through unchanged.
                throw new IOException("Deserialization failed for: " + viewChangeLogResource.getDescription(), failure);
            }
        }

        private void deserialize(final InputStream inputStream) throws IOException, XMLStreamException, ExecutionException, JAXBException {
            // The schema is opened anew for each changelog, including each included file, and
            // closed once the file has been read.
            try (InputStream schemaInputStream = ViewChangeLogSchema.internal().schema().openStream()) {
                // Validation happens while the stream is read, so a schema error can surface after
                // earlier changesets of the same file were already applied.
                final XMLStreamReader reader = XMLUtils.newValidatingXmlStreamReader(inputStream, schemaInputStream);
                // Only include and changeSet start elements trigger work at this level; every
                // other event, including the root element, is stepped over.
                while (reader.hasNext()) {
                    final int parsingEvent = reader.next();
                    switch (parsingEvent) {
                        case XMLStreamReader.START_ELEMENT -> {
                            switch (reader.getName().getLocalPart()) {
                                case INCLUDE_ELEMENT_TAG -> deserializeInclude(reader);
                                case CHANGESET_ELEMENT_TAG -> deserializeChangeset(reader);
                                default -> { // NOTHING
                                }
                            }
                        }
                        default -> { // NOTHING
                        }
                    }
                }
            }
        }

        /**
         * Included changelogs are read completely, in a new deserializer sharing this context,
         * before parsing of the current file resumes.
         */
        private void deserializeInclude(final XMLStreamReader reader) throws ExecutionException, IOException, JAXBException {
            final JAXBElement<ViewChangeLog.Include> includeElement = XMLUtils.readJAXBeanFromStream(reader, ViewChangeLog.Include.class);
            ViewChangeLog.Include include = includeElement.getValue();
            // Boolean.TRUE.equals treats a missing relative flag (null) the same as false.
            if (Boolean.TRUE.equals(include.isRelativeToChangelogFile())) {
                // For a zip entry the PathResource resolves the include within the same archive;
                // for a file system resource Spring's createRelative is used.
                new ChangeLogDeserializer(deserializerContext, viewChangeLogResource.createRelative(include.getFile())).deserialize();
            } else {
                throw new IllegalStateException("Handling of absolute paths is not yet implemented!");
            }
        }

        private void deserializeChangeset(final XMLStreamReader reader) throws ExecutionException, IOException, JAXBException, XMLStreamException {

            try {
                // Filtering applies only when contexts were requested. Example: with contexts
                // {prod}, a changeset with context="test" is skipped, one with context="prod" or
                // no context attribute is processed, and one with context="prod,test" is skipped
                // because the whole value is compared as one string.
                if (!deserializerContext.getContexts().isEmpty()) {
                    final String context = reader.getAttributeValue(null, CHANGESET_CONTEXT_ATTRIBUTE_TAG);
                    if (context != null && !deserializerContext.getContexts().contains(context)) {
                        LOGGER.debug("Skip discriminated changeset id {} with context {}.", reader.getAttributeValue(null, CHANGESET_ID_ATTRIBUTE_TAG), context); // NON-NLS
                        // Advances the reader to the first end tag named changeSet so the outer
                        // loop resumes after the skipped changeset; no changelog record is created
                        // for it.
                        while (reader.hasNext()) {
                            if (reader.next() == XMLStreamReader.END_ELEMENT && CHANGESET_ELEMENT_TAG.equals(reader.getName().getLocalPart())) {
                                break;
                            }
                        }
                        return;
                    }
                }

                // Each changeset starts from a fresh copy of the template, so executed or ran
                // marks never carry over from one changeset to the next.
                changelog = deserializerContext.getChangelogTemplate().copy();
                // Records the resource this changeset came from, which for archive entries is the
                // entry's PathResource.
                changelog.setFilename(viewChangeLogResource);
                changelog.id = reader.getAttributeValue(null, CHANGESET_ID_ATTRIBUTE_TAG);
                changelog.author = reader.getAttributeValue(null, CHANGESET_AUTHOR_ATTRIBUTE_TAG);
                // The executed time is taken when parsing of the changeset starts, not when its
                // rows are written.
                changelog.dateexecuted = LocalDateTime.now();

                // The label lets the end-of-changeset case leave the while loop rather than just
                // the switch.
                parsing:
                while (reader.hasNext()) {
                    final int parsingEvent = reader.next();
                    switch (parsingEvent) {
                        // End tags of other elements fall into this branch and are ignored; arrow
                        // cases do not fall through.
                        case XMLStreamReader.END_ELEMENT -> {
                            if (CHANGESET_ELEMENT_TAG.equals(reader.getName().getLocalPart())) {
                                break parsing;
                            }
                        }
                        case XMLStreamReader.START_ELEMENT -> {
                            switch (reader.getName().getLocalPart()) {
                                // View elements may appear in any order and number within one
                                // changeset, and each can mark the same changelog record.
                                case VIEW_DESCRIPTION_ELEMENT_TAG -> deserializeViewDescription(reader);
                                case VIEW_LAYOUTS_ELEMENT_TAG -> deserializeViewLayouts(reader);
                                case VIEW_PARAMETERS_ELEMENT_TAG -> deserializeViewParameters(reader);
                                case VIEW_PIVOTS_ELEMENT_TAG -> deserializeViewPivots(reader);
                                default -> { // NOTHING
                                }
                            }
                        }
                        default -> { // NOTHING
                        }
                    }
                }
                // Runs once per processed changeset, after all its view elements, whether the
                // record was marked executed, ran or neither.
                logChanges();
            } finally {

                // Clearing in finally means a failed changeset leaves no stale record for the next
                // one.
                changelog = null;
            }
        }

        /**
         * When the factory offers no recorder, the changeset is not recorded at all.
         */
        private void logChanges() {
            Optional<XcnfChangelogRecorder> optionalXcnfChangelogRecorder = deserializerFactory.newXcnfChangelogRecorder();
            if (optionalXcnfChangelogRecorder.isPresent()) {
                // The recorder receives the record with the executed or ran marks made by the view
                // handlers.
                optionalXcnfChangelogRecorder.get().record(changelog);
            }
        }

        /**
         * Rewrites the view when OVERRIDE is set or the stored parts differ; otherwise marks the
         * changeset as ran.
         */
        private void deserializeViewDescription(final XMLStreamReader reader) throws ExecutionException, IOException, JAXBException {
            final JAXBElement<ViewDescription> viewDescriptionElement = XMLUtils.readJAXBeanFromStream(reader, ViewDescription.class);
            final ViewDescription viewDescription = viewDescriptionElement.getValue();
            try {
                if (deserializerContext.getOptions().contains(StandardDeserializeOption.OVERRIDE) || !existsSame(viewDescription)) {
                    // Stored parts are cleared before the new ones are written; the column, link
                    // and form clearers also receive the incoming lists, while configuration has
                    // no clear step and is written directly below.
                    clearViewDescription(viewDescription);
                    int numberOfRowsAffected = deserializeViewDescription(viewDescription);
                    numberOfRowsAffected += ensureMinimalDefaultLayout(viewDescription);
                    // Example: if the part deserializers report 0 rows and the layout check adds
                    // 0, the record is marked executed only under DRY_RUN; with 3 rows it is
                    // marked regardless.
                    if (numberOfRowsAffected > 0 || deserializerContext.getOptions().contains(StandardDeserializeOption.DRY_RUN)) {
                        // The flag passed on is true only when OVERRIDE is set.
                        changelog.markExecuted(deserializerContext.getOptions().contains(StandardDeserializeOption.OVERRIDE));
                    }
                } else {
                    changelog.markRan();
                }
                // isMarkExecuted reflects the whole changeset record, so an earlier element of the
                // same changeset marked executed makes this message read "Updated" even when this
                // view wrote nothing.
                deserializerContext.getProgressTicker().issue((changelog.isMarkExecuted() ? UPDATED_PROGRESS_MESSAGE : SKIPPED_PROGRESS_MESSAGE) + viewDescription.getViewName());
            } catch (DataAccessException failure) {
                // Database errors are rethrown as IOException naming the view; the caller's catch
                // lets an IOException pass unchanged.
                throw new IOException("Deserialization of view description failed for view '" + viewDescription.getViewName() + "'.", failure); // NON-NLS
            }
        }

        /**
         * Returns false at the first part whose stored state differs, without querying the parts
         * after it; a part with no deserializer from the factory counts as equal, so a factory
         * offering none makes every view look unchanged.
         */
        private boolean existsSame(final ViewDescription viewDescription) {

            // The message is issued before any comparison, so it appears even for views that end
            // up rewritten.
            deserializerContext.getProgressTicker().issue("Compare " + viewDescription.getViewName() + " ..."); // NON-NLS

            final String currentViewName = viewDescription.getViewName();
            Optional<XcnfViewConfigurationDeserializer> optionalXcnfViewConfigurationDeserializer = deserializerFactory.newXcnfViewConfigurationDeserializer();
            // Configuration is compared together with the relevant flag from the incoming
            // description.
            if (optionalXcnfViewConfigurationDeserializer.isPresent() && !optionalXcnfViewConfigurationDeserializer.get().existsSame(currentViewName, viewDescription.getRelevant(), viewDescription.getConfiguration())) {
                return false;
            }
            Optional<XcnfViewTablesDeserializer> optionalXcnfViewTablesDeserializer = deserializerFactory.newXcnfViewTablesDeserializer();
            if (optionalXcnfViewTablesDeserializer.isPresent() && !optionalXcnfViewTablesDeserializer.get().existsSame(currentViewName, viewDescription.getTables())) {
                return false;
            }
            Optional<XcnfViewKeysDeserializer> optionalXcnfViewKeysDeserializer = deserializerFactory.newXcnfViewKeysDeserializer();
            if (optionalXcnfViewKeysDeserializer.isPresent() && !optionalXcnfViewKeysDeserializer.get().existsSame(currentViewName, viewDescription.getKeys())) {
                return false;
            }
            Optional<XcnfViewCapabilitiesDeserializer> optionalXcnfViewCapabilitiesDeserializer = deserializerFactory.newXcnfViewCapabilitiesDeserializer();
            if (optionalXcnfViewCapabilitiesDeserializer.isPresent() && !optionalXcnfViewCapabilitiesDeserializer.get().existsSame(currentViewName, viewDescription.getCapabilities())) {
                return false;
            }
            Optional<XcnfViewColumnsDeserializer> optionalXcnfViewColumnsDeserializer = deserializerFactory.newXcnfViewColumnsDeserializer();
            if (optionalXcnfViewColumnsDeserializer.isPresent() && !optionalXcnfViewColumnsDeserializer.get().existsSame(currentViewName, viewDescription.getColumns())) {
                return false;
            }
            Optional<XcnfViewLinksDeserializer> optionalXcnfViewLinksDeserializer = deserializerFactory.newXcnfViewLinksDeserializer();
            if (optionalXcnfViewLinksDeserializer.isPresent() && !optionalXcnfViewLinksDeserializer.get().existsSame(currentViewName, viewDescription.getLinks())) {
                return false;
            }
            Optional<XcnfViewCriteriasDeserializer> optionalXcnfViewCriteriasDeserializer = deserializerFactory.newXcnfViewCriteriasDeserializer();
            if (optionalXcnfViewCriteriasDeserializer.isPresent() && !optionalXcnfViewCriteriasDeserializer.get().existsSame(currentViewName, viewDescription.getCriterias())) {
                return false;
            }
            Optional<XcnfViewFormsDeserializer> optionalXcnfViewFormsDeserializer = deserializerFactory.newXcnfViewFormsDeserializer();
            if (optionalXcnfViewFormsDeserializer.isPresent() && !optionalXcnfViewFormsDeserializer.get().existsSame(currentViewName, viewDescription.getForms())) {
                return false;
            }
            Optional<XcnfViewPropertiesDeserializer> optionalXcnfViewPropertiesDeserializer = deserializerFactory.newXcnfViewPropertiesDeserializer();
            if (optionalXcnfViewPropertiesDeserializer.isPresent() && !optionalXcnfViewPropertiesDeserializer.get().existsSame(currentViewName, viewDescription.getProperties())) {
                return false;
            }
            Optional<XcnfViewKeylistsDeserializer> optionalXcnfViewKeylistsDeserializer = deserializerFactory.newXcnfViewKeylistsDeserializer();
            if (optionalXcnfViewKeylistsDeserializer.isPresent() && !optionalXcnfViewKeylistsDeserializer.get().existsSame(currentViewName, viewDescription.getKeylists())) {
                return false;
            }

            return true;
        }

        /**
         * Clears tables, keys, capabilities, columns, links, criterias, forms, properties and
         * keylists, in that order, each only when the factory supplies its deserializer.
         */
        private void clearViewDescription(final ViewDescription viewDescription) {

            final String currentViewName = viewDescription.getViewName();

            Optional<XcnfViewTablesDeserializer> optionalXcnfViewTablesDeserializer = deserializerFactory.newXcnfViewTablesDeserializer();
            if (optionalXcnfViewTablesDeserializer.isPresent()) {
                optionalXcnfViewTablesDeserializer.get().clear(currentViewName);
            }
            Optional<XcnfViewKeysDeserializer> optionalXcnfViewKeysDeserializer = deserializerFactory.newXcnfViewKeysDeserializer();
            if (optionalXcnfViewKeysDeserializer.isPresent()) {
                optionalXcnfViewKeysDeserializer.get().clear(currentViewName);
            }
            Optional<XcnfViewCapabilitiesDeserializer> optionalXcnfViewCapabilitiesDeserializer = deserializerFactory.newXcnfViewCapabilitiesDeserializer();
            if (optionalXcnfViewCapabilitiesDeserializer.isPresent()) {
                optionalXcnfViewCapabilitiesDeserializer.get().clear(currentViewName);
            }
            Optional<XcnfViewColumnsDeserializer> optionalXcnfViewColumnsDeserializer = deserializerFactory.newXcnfViewColumnsDeserializer();
            if (optionalXcnfViewColumnsDeserializer.isPresent()) {
                optionalXcnfViewColumnsDeserializer.get().clear(currentViewName, viewDescription.getColumns());
            }
            Optional<XcnfViewLinksDeserializer> optionalXcnfViewLinksDeserializer = deserializerFactory.newXcnfViewLinksDeserializer();
            if (optionalXcnfViewLinksDeserializer.isPresent()) {
                optionalXcnfViewLinksDeserializer.get().clear(currentViewName, viewDescription.getLinks());
            }
            Optional<XcnfViewCriteriasDeserializer> optionalXcnfViewCriteriasDeserializer = deserializerFactory.newXcnfViewCriteriasDeserializer();
            if (optionalXcnfViewCriteriasDeserializer.isPresent()) {
                optionalXcnfViewCriteriasDeserializer.get().clear(currentViewName);
            }
            Optional<XcnfViewFormsDeserializer> optionalXcnfViewFormsDeserializer = deserializerFactory.newXcnfViewFormsDeserializer();
            if (optionalXcnfViewFormsDeserializer.isPresent()) {
                optionalXcnfViewFormsDeserializer.get().clear(currentViewName, viewDescription.getForms());
            }
            Optional<XcnfViewPropertiesDeserializer> optionalXcnfViewPropertiesDeserializer = deserializerFactory.newXcnfViewPropertiesDeserializer();
            if (optionalXcnfViewPropertiesDeserializer.isPresent()) {
                optionalXcnfViewPropertiesDeserializer.get().clear(currentViewName);
            }
            Optional<XcnfViewKeylistsDeserializer> optionalXcnfViewKeylistsDeserializer = deserializerFactory.newXcnfViewKeylistsDeserializer();
            if (optionalXcnfViewKeylistsDeserializer.isPresent()) {
                optionalXcnfViewKeylistsDeserializer.get().clear(currentViewName);
            }
        }

        /**
         * Writes configuration first, then the same parts in the order used by
         * clearViewDescription, adding up the row counts each reports. Example: configuration 1,
         * tables 2 and columns 5 with the rest 0 gives 8.
         */
        private int deserializeViewDescription(final ViewDescription viewDescription) {

            final String currentViewName = viewDescription.getViewName();
            int numberOfRowsAffected = 0;

            Optional<XcnfViewConfigurationDeserializer> optionalXcnfViewConfigurationDeserializer = deserializerFactory.newXcnfViewConfigurationDeserializer();
            if (optionalXcnfViewConfigurationDeserializer.isPresent()) {
                // With SKIP_RELEVANT set, null is passed in place of the incoming relevant value.
                numberOfRowsAffected += optionalXcnfViewConfigurationDeserializer.get().deserialize(currentViewName,
                        (deserializerContext.getOptions().contains(StandardDeserializeOption.SKIP_RELEVANT) ? null : viewDescription.getRelevant()),
                        viewDescription.getConfiguration());
            }
            Optional<XcnfViewTablesDeserializer> optionalXcnfViewTablesDeserializer = deserializerFactory.newXcnfViewTablesDeserializer();
            if (optionalXcnfViewTablesDeserializer.isPresent()) {
                numberOfRowsAffected += optionalXcnfViewTablesDeserializer.get().deserialize(currentViewName, viewDescription.getTables());
            }
            Optional<XcnfViewKeysDeserializer> optionalXcnfViewKeysDeserializer = deserializerFactory.newXcnfViewKeysDeserializer();
            if (optionalXcnfViewKeysDeserializer.isPresent()) {
                numberOfRowsAffected += optionalXcnfViewKeysDeserializer.get().deserialize(currentViewName, viewDescription.getKeys());
            }
            Optional<XcnfViewCapabilitiesDeserializer> optionalXcnfViewCapabilitiesDeserializer = deserializerFactory.newXcnfViewCapabilitiesDeserializer();
            if (optionalXcnfViewCapabilitiesDeserializer.isPresent()) {
                numberOfRowsAffected += optionalXcnfViewCapabilitiesDeserializer.get().deserialize(currentViewName, viewDescription.getCapabilities());
            }
            Optional<XcnfViewColumnsDeserializer> optionalXcnfViewColumnsDeserializer = deserializerFactory.newXcnfViewColumnsDeserializer();
            if (optionalXcnfViewColumnsDeserializer.isPresent()) {
                numberOfRowsAffected += optionalXcnfViewColumnsDeserializer.get().deserialize(currentViewName, viewDescription.getColumns());
            }
            Optional<XcnfViewLinksDeserializer> optionalXcnfViewLinksDeserializer = deserializerFactory.newXcnfViewLinksDeserializer();
            if (optionalXcnfViewLinksDeserializer.isPresent()) {
                numberOfRowsAffected += optionalXcnfViewLinksDeserializer.get().deserialize(currentViewName, viewDescription.getLinks());
            }
            Optional<XcnfViewCriteriasDeserializer> optionalXcnfViewCriteriasDeserializer = deserializerFactory.newXcnfViewCriteriasDeserializer();
            if (optionalXcnfViewCriteriasDeserializer.isPresent()) {
                numberOfRowsAffected += optionalXcnfViewCriteriasDeserializer.get().deserialize(currentViewName, viewDescription.getCriterias());
            }
            Optional<XcnfViewFormsDeserializer> optionalXcnfViewFormsDeserializer = deserializerFactory.newXcnfViewFormsDeserializer();
            if (optionalXcnfViewFormsDeserializer.isPresent()) {
                numberOfRowsAffected += optionalXcnfViewFormsDeserializer.get().deserialize(currentViewName, viewDescription.getForms());
            }
            Optional<XcnfViewPropertiesDeserializer> optionalXcnfViewPropertiesDeserializer = deserializerFactory.newXcnfViewPropertiesDeserializer();
            if (optionalXcnfViewPropertiesDeserializer.isPresent()) {
                numberOfRowsAffected += optionalXcnfViewPropertiesDeserializer.get().deserialize(currentViewName, viewDescription.getProperties());
            }
            Optional<XcnfViewKeylistsDeserializer> optionalXcnfViewKeylistsDeserializer = deserializerFactory.newXcnfViewKeylistsDeserializer();
            if (optionalXcnfViewKeylistsDeserializer.isPresent()) {
                numberOfRowsAffected += optionalXcnfViewKeylistsDeserializer.get().deserialize(currentViewName, viewDescription.getKeylists());
            }

            // The total only decides whether the changeset is marked executed; the caller adds the
            // minimal layout rows to it.
            return numberOfRowsAffected;
        }

        /**
         * Returns the rows written by the layout deserializer for the view's minimal default
         * layout, or 0 when the factory supplies no layout deserializer.
         */
        private int ensureMinimalDefaultLayout(final ViewDescription viewDescription) {
            Optional<XcnfViewLayoutDeserializer> optionalXcnfViewLayoutDeserializer = deserializerFactory.newXcnfViewLayoutDeserializer();
            return optionalXcnfViewLayoutDeserializer.isPresent()
                    ? optionalXcnfViewLayoutDeserializer.get().ensureMinimalDefaultLayout(viewDescription.getViewName())
                    : 0;
        }

        /**
         * Writes layouts when OVERRIDE is set, the view is registered as deployed with a minimal
         * default layout, or no layouts exist yet; unlike pivots, existing layouts are kept even
         * if they differ, and no option is checked before reading.
         */
        private void deserializeViewLayouts(final XMLStreamReader reader) throws ExecutionException, IOException, JAXBException {

            // The element is bound before checking for a deserializer, so it is consumed from the
            // stream even when nothing is written.
            final JAXBElement<ViewLayouts> viewLayoutsElement = XMLUtils.readJAXBeanFromStream(reader, ViewLayouts.class);
            ViewLayouts viewLayouts = viewLayoutsElement.getValue();
            Optional<XcnfViewLayoutDeserializer> optionalViewLayoutDeserializer = deserializerFactory.newXcnfViewLayoutDeserializer();
            if (optionalViewLayoutDeserializer.isPresent()) {
                try {
                    XcnfViewLayoutDeserializer viewLayoutDeserializer = optionalViewLayoutDeserializer.get();
                    if (deserializerContext.getOptions().contains(StandardDeserializeOption.OVERRIDE)
                            || deserializerContext.isDeployedWithMimimalDefaultLayout(viewLayouts.getViewName())
                            || !viewLayoutDeserializer.exists(viewLayouts)) {
                        // Only a positive row count marks the changeset executed; zero rows leaves
                        // the record as it was.
                        if (viewLayoutDeserializer.deserialize(viewLayouts) > 0) {
                            changelog.markExecuted(deserializerContext.getOptions().contains(StandardDeserializeOption.OVERRIDE));
                        }
                    } else {
                        changelog.markRan();
                    }
                    // Issued only when a layout deserializer exists; without one the element
                    // passes silently.
                    deserializerContext.getProgressTicker().issue((changelog.isMarkExecuted() ? UPDATED_PROGRESS_MESSAGE : SKIPPED_PROGRESS_MESSAGE) + viewLayouts.getViewName() + " layouts");
                } catch (DataAccessException failure) {
                    throw new IOException("Deserialization of view layouts failed for view '" + viewLayouts.getViewName() + "'.", failure); // NON-NLS
                }
            }
        }

        /**
         * Parameters are handled only with the PARAMETER option, which anyprofileOptions and the
         * parameter property add.
         */
        private void deserializeViewParameters(final XMLStreamReader reader) throws ExecutionException, IOException,
                JAXBException {
            // Returning before binding leaves the element unread, so the changeset loop then steps
            // through its inner events one by one.
            if (!deserializerContext.getOptions().contains(StandardDeserializeOption.PARAMETER))
                return;

            final JAXBElement<ViewParameters> viewParametersElement = XMLUtils.readJAXBeanFromStream(reader, ViewParameters.class);
            ViewParameters viewParameters = viewParametersElement.getValue();
            Optional<XcnfViewParameterDeserializer> optionalViewParameterDeserializer = deserializerFactory.newXcnfViewParameterDeserializer();
            if (optionalViewParameterDeserializer.isPresent()) {
                try {
                    XcnfViewParameterDeserializer viewParameterDeserializer = optionalViewParameterDeserializer.get();
                    // Existing parameters are kept unless OVERRIDE is set; whether they differ is
                    // not checked.
                    if (deserializerContext.getOptions().contains(StandardDeserializeOption.OVERRIDE)
                            || !viewParameterDeserializer.exists(viewParameters)) {
                        if (viewParameterDeserializer.deserialize(viewParameters) > 0) {
                            changelog.markExecuted(deserializerContext.getOptions().contains(StandardDeserializeOption.OVERRIDE));
                        }
                    } else {
                        changelog.markRan();
                    }
                    deserializerContext.getProgressTicker().issue((changelog.isMarkExecuted() ? UPDATED_PROGRESS_MESSAGE : SKIPPED_PROGRESS_MESSAGE) + viewParameters.getViewName() + " parameters");
                } catch (DataAccessException failure) {
                    throw new IOException("Deserialization of view parameters failed for view '" + viewParameters.getViewName() + "'.", failure); // NON-NLS
                }
            }
        }

        /**
         * Pivots are handled only with the PIVOT option, which among the shown defaults only
         * anyprofileOptions adds.
         */
        private void deserializeViewPivots(final XMLStreamReader reader) throws ExecutionException, IOException, JAXBException {
            if (!deserializerContext.getOptions().contains(StandardDeserializeOption.PIVOT)) {
                return;
            }
            final JAXBElement<ViewPivots> viewPivotsElement = XMLUtils.readJAXBeanFromStream(reader, ViewPivots.class);
            ViewPivots viewPivots = viewPivotsElement.getValue();
            Optional<XcnfViewPivotDeserializer> optionalViewPivotDeserializer = deserializerFactory.newXcnfViewPivotDeserializer();
            try {
                if (optionalViewPivotDeserializer.isPresent()) {
                    XcnfViewPivotDeserializer viewPivotDeserializer = optionalViewPivotDeserializer.get();
                    // Unlike layouts and parameters, pivots are compared by content, so stored
                    // pivots that differ are rewritten even without OVERRIDE.
                    if (deserializerContext.getOptions().contains(StandardDeserializeOption.OVERRIDE)
                            || !viewPivotDeserializer.existsSame(viewPivots)) {
                        if (viewPivotDeserializer.deserialize(viewPivots) > 0) {
                            changelog.markExecuted(deserializerContext.getOptions().contains(StandardDeserializeOption.OVERRIDE));
                        }
                    } else {
                        changelog.markRan();
                    }
                }
                // This message is issued even when the factory supplies no pivot deserializer, in
                // which case it reports the changeset's current mark.
                deserializerContext.getProgressTicker().issue((changelog.isMarkExecuted() ? UPDATED_PROGRESS_MESSAGE : SKIPPED_PROGRESS_MESSAGE) + viewPivots.getViewName() + " pivots");
            } catch (DataAccessException failure) {
                throw new IOException("Deserialization of view pivots failed for view '" + viewPivots.getViewName() + "'.", failure); // NON-NLS
            }
        }
    }

    /**
     * Spring resource over an NIO Path, used for entries inside the archive file system so
     * reading, naming and relative includes work there as on the default file system.
     */
    private static final class PathResource extends AbstractResource implements WritableResource {

        private final Path path;

        /**
         * Creates a new instance based upon the given path.
         *
         * @param path the path (<em>mandatory</em>)
         */
        public PathResource(Path path) {
            Assert.notNull(path, "Path must not be null");
            // Normalising makes equal locations compare equal. Example: "/views/./sub/../a.xml" is
            // stored as "/views/a.xml".
            this.path = path.normalize();
        }

        /**
         * Returns the underlying path.
         *
         * @return the path as string
         */
        public final String getPath() {
            return this.path.toString();
        }

        /**
         * This implementation checks for the presence of the path.
         */
        @Override
        public boolean exists() {
            return Files.exists(this.path);
        }

        /**
         * This implementation checks whether the underlying file is marked as readable and (corresponding to its content) not a directory.
         */
        @Override
        public boolean isReadable() {
            // Returns false for a missing path as well as for a directory.
            return (Files.isReadable(this.path) && !Files.isDirectory(this.path));
        }

        /**
         * This implementation opens an InputStream for the underlying path.
         *
         * @see #readableChannel()
         */
        @Override
        public InputStream getInputStream() throws IOException {
            // Both checks give FileNotFoundException with a reason in the message, before
            // Files.newInputStream is tried.
            if (!exists()) {
                throw new FileNotFoundException(getPath() + " (no such file or directory)");
            }
            if (Files.isDirectory(this.path)) {
                throw new FileNotFoundException(getPath() + " (is a directory)");
            }
            return Files.newInputStream(this.path);
        }

        /**
         * This implementation checks whether the underlying file is marked as writable and (corresponding to its content) not a directory.
         */
        @Override
        public boolean isWritable() {
            return (Files.isWritable(this.path) && !Files.isDirectory(this.path));
        }

        /**
         * This implementation opens a OutputStream for the underlying path.
         */
        @Override
        public OutputStream getOutputStream() throws IOException {
            // No existence check: with no options Files.newOutputStream creates a missing file or
            // truncates an existing one.
            if (Files.isDirectory(this.path)) {
                throw new FileNotFoundException(getPath() + " (is a directory)");
            }
            return Files.newOutputStream(this.path);
        }

        /**
         * This implementation returns a URL for the underlying path.
         *
         * @see java.nio.file.Path#toUri()
         */
        @Override
        public URL getURL() throws IOException {
            return this.path.toUri().toURL();
        }

        /**
         * This implementation returns a URI for the underlying path.
         *
         * @see java.nio.file.Path#toUri()
         */
        @Override
        public URI getURI() {
            return this.path.toUri();
        }

        /**
         * This implementation always returns {@code true}.
         */
        @Override
        public boolean isFile() {
            // Returns true even for archive entries, whose getFile call then fails.
            return true;
        }

        /**
         * This implementation returns the underlying File reference.
         */
        @Override
        public File getFile() throws IOException {
            try {
                return this.path.toFile();
            } catch (UnsupportedOperationException exc) {
                // Only paths on default file system can be converted to a File
                // Do exception translation for cases where conversion is not possible.
                Loggers.logMaskedThrowable(LOGGER, exc);
                // Callers get a FileNotFoundException naming the path instead of the unchecked
                // exception.
                throw new FileNotFoundException(this.path + " cannot be resolved to absolute file path");
            }
        }

        /**
         * This implementation opens a NIO file channel for the underlying path.
         *
         * @see java.nio.file.Files#newByteChannel(Path, OpenOption...)
         */
        @Override
        public ReadableByteChannel readableChannel() throws IOException {
            return Files.newByteChannel(this.path, StandardOpenOption.READ);
        }

        /**
         * This implementation opens a pseudo-streamable {@link SeekableByteChannel} for the underlying file.
         *
         * @see java.nio.file.Files#newByteChannel(Path, OpenOption...)
         */
        @Override
        public WritableByteChannel writableChannel() throws IOException {
            // Only WRITE is given, so the file must already exist; the call fails for a missing
            // file instead of creating it.
            return Files.newByteChannel(this.path, StandardOpenOption.WRITE);
        }

        /**
         * This implementation returns the underlying file's length.
         */
        @Override
        public long contentLength() throws IOException {
            return Files.size(this.path);
        }

        /**
         * This implementation returns the underlying file's last-modified time.
         */
        @Override
        public long lastModified() throws IOException {
            return Files.getLastModifiedTime(this.path).toMillis();
        }

        /**
         * This implementation creates a PathResource, applying the given path relative to the path of the underlying file of this resource descriptor.
         *
         * @see java.nio.file.Path#resolveSibling(String)
         */
        @Override
        public Resource createRelative(String relativePath) throws IOException {
            // A directory resolves the relative path inside itself; a file resolves it next to
            // itself. Example: "/cfg/main.xml" with "views/a.xml" gives "/cfg/views/a.xml", and
            // the constructor normalises any "..".
            return new PathResource(Files.isDirectory(path) ? path.resolve(relativePath) : path.resolveSibling(relativePath));
        }

        /**
         * This implementation returns the name of the file.
         *
         * @see java.nio.file.Path#getFileName()
         */
        @Override
        public String getFilename() {
            // Path.getFileName returns null for a root path, so this expects a path with at least
            // one name element.
            return this.path.getFileName().toString();
        }

        /**
         * This implementation returns a description that includes the absolute path of the file.
         *
         * @see java.nio.file.Path#toAbsolutePath()
         */
        @Override
        public String getDescription() {
            return "path [" + this.path.toAbsolutePath() + "]";
        }


        /**
         * This implementation compares the underlying {@link Path} references.
         */
        @Override
        public boolean equals(final Object obj) {
            // Paths compare equal only within the same file system, so entries of two different
            // archives never match.
            return (this == obj || (obj instanceof PathResource && this.path.equals(((PathResource) obj).path)));
        }

        @Override
        public int hashCode() {
            // Consistent with equals because both use the normalised path.
            return this.path.hashCode();
        }

    }
}
