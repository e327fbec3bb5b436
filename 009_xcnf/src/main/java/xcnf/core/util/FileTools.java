package xcnf.core.util;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;

/**
 * Helpers for files.
 */
public final class FileTools {

	private FileTools() {
	}

	/** Opens the existing zip (or jar) file as a file system; the caller closes it. */
	public static FileSystem newZipFileSystem(Path zipFile) throws IOException {
		return FileSystems.newFileSystem(zipFile);
	}

}
