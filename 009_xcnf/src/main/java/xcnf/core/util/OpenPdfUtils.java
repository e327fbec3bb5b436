package xcnf.core.util;

import java.awt.Desktop;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Opens PDF files in the system's PDF viewer.
 */
public final class OpenPdfUtils {

	private OpenPdfUtils() {
	}

	/**
	 * Copies the blank form to a temporary file named {@code <prefix><yyyyMMddHHmmss>.pdf} and opens it
	 * in the system's viewer, from where the user prints it.
	 */
	public static void printEmtpyPdf(String prefix, URL pdfForm) throws IOException, InterruptedException {
		if (pdfForm == null) {
			throw new FileNotFoundException("no PDF form " + prefix);
		}
		Path file = newPdfFile(prefix);
		try (InputStream form = pdfForm.openStream()) {
			Files.copy(form, file, StandardCopyOption.REPLACE_EXISTING);
		}
		open(file);
	}

	/** The path of a new file {@code <prefix><yyyyMMddHHmmss>.pdf} in a new temporary directory. */
	public static Path newPdfFile(String prefix) throws IOException {
		return Files.createTempDirectory("pdf").resolve(prefix + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + ".pdf");
	}

	/** Opens the file in the system's viewer; without one, the IOException names the file written. */
	public static void open(Path file) throws IOException {
		try {
			Desktop.getDesktop().open(file.toFile());
		} catch (IOException | UnsupportedOperationException failure) {
			throw new IOException("Die PDF-Datei " + file + " wurde geschrieben, kann aber nicht angezeigt werden: " + failure.getMessage(), failure);
		}
	}

}
