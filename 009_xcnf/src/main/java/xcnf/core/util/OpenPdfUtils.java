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
		Path file = Files.createTempDirectory("pdf").resolve(prefix + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + ".pdf");
		try (InputStream form = pdfForm.openStream()) {
			Files.copy(form, file, StandardCopyOption.REPLACE_EXISTING);
		}
		Desktop.getDesktop().open(file.toFile());
	}

}
