package xcnf.tools.view.changelog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.core.io.FileSystemResource;
import org.springframework.util.FileSystemUtils;

import xcnf.core.context.ViewContext;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.tools.view.changelog.deserializer.LayoutDeserializeOption;
import xcnf.tools.view.changelog.deserializer.ParameterDeserializeOption;
import xcnf.tools.view.changelog.deserializer.StandardDeserializeOption;
import xcnf.tools.view.changelog.deserializer.XcnfDeserializer;
import xcnf.tools.view.changelog.serializer.LayoutSerializeOption;
import xcnf.tools.view.changelog.serializer.ParameterSerializeOption;
import xcnf.tools.view.changelog.serializer.StandardSerializeOption;
import xcnf.tools.view.changelog.serializer.XcnfSerializer;

/**
 * Operations on views through their change logs.
 */
public final class ViewChangeLogs {

    private ViewChangeLogs() {
    }

    /**
     * Copies the metadata of a view (description, layouts and parameters of all profiles) to a new
     * view, by writing its change log under the new name and reading that back, in the transaction
     * the caller runs. The keylists stay with their view: a keylist's name is its key.
     */
    public static void duplicateViewInTransaction(ViewContext viewContext, String viewName, String newViewName) throws IOException {
        Path directory = Files.createTempDirectory("xcnf-view-copy");
        try {
            Path changeLog = new XcnfSerializer(viewContext, directory, ProgressTracker.idle()).serialize(viewName, newViewName,
                    StandardSerializeOption.VIEW, StandardSerializeOption.LAYOUT, LayoutSerializeOption.ANY,
                    StandardSerializeOption.PARAMETER, ParameterSerializeOption.ANY);
            new XcnfDeserializer(viewContext).deserialize(new FileSystemResource(changeLog), null,
                    StandardDeserializeOption.LAYOUT, LayoutDeserializeOption.ANY,
                    StandardDeserializeOption.PARAMETER, ParameterDeserializeOption.ANY, StandardDeserializeOption.SKIP_KEYLISTS);
        } finally {
            FileSystemUtils.deleteRecursively(directory);
        }
    }
}
