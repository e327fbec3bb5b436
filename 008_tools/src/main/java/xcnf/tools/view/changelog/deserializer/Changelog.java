package xcnf.tools.view.changelog.deserializer;

import java.io.IOException;
import java.time.LocalDateTime;

import org.springframework.core.io.Resource;

/**
 * One row of xcnf_viewchangelog: what was done with one change set of a change-log file.
 */
public final class Changelog {

    /** How a change set was handled, stored as its name. */
    public enum ExecType {
        /** Written. */
        EXECUTED,
        /** Written again because OVERRIDE was set. */
        RERAN,
        /** Found unchanged, nothing written. */
        MARK_RAN
    }

    String id;
    String author;
    String filename;
    LocalDateTime dateexecuted;
    ExecType exectype;
    String md5sum;
    String description;
    String comments;
    String tag;
    String xcnf;
    String contexts;
    String labels;
    String deploymentId;

    private Changelog() {
    }

    static Changelog of() {
        return new Changelog();
    }

    Changelog copy() {
        final Changelog copy = new Changelog();
        copy.id = id;
        copy.author = author;
        copy.filename = filename;
        copy.dateexecuted = dateexecuted;
        copy.exectype = exectype;
        copy.md5sum = md5sum;
        copy.description = description;
        copy.comments = comments;
        copy.tag = tag;
        copy.xcnf = xcnf;
        copy.contexts = contexts;
        copy.labels = labels;
        copy.deploymentId = deploymentId;
        return copy;
    }

    void setFilename(final Resource resource) throws IOException {
        filename = Changelogs.filenameOf(resource);
    }

    void markExecuted(final boolean override) {
        exectype = override ? ExecType.RERAN : ExecType.EXECUTED;
    }

    /** Marks the change set as found unchanged, unless a part of it was written already. */
    void markRan() {
        if (!isMarkExecuted()) {
            exectype = ExecType.MARK_RAN;
        }
    }

    boolean isMarkExecuted() {
        return exectype == ExecType.EXECUTED || exectype == ExecType.RERAN;
    }
}
