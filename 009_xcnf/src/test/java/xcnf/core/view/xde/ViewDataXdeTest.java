/*
 * Each test gets an H2 context from XcnfTestSetup.shippedDatabase, which is destroyed after the
 * test. The single test feeds the XDE import three inputs that are not XDE data (a text file, a
 * zip holding only an image, and an XML file with a foreign root element) and expects an
 * ImportException for each.
 */
package xcnf.core.view.xde;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.XcnfTestSetup;
import xcnf.core.context.ViewContext;
import xcnf.core.util.FileTools;
import xcnf.core.view.xde.imports.ViewDataImport;
import xcnf.core.view.xde.imports.ViewDataImports;
import xcnf.core.view.xde.imports.ViewModelFiller;

/**
 * XDE import on H2: files that are no XDE data are refused.
 */
class ViewDataXdeTest {

	@TempDir
	Path folder;

	private ViewContext context;

	@BeforeEach
	void setUpDatabase() throws Exception {
		context = XcnfTestSetup.shippedDatabase("xde");
	}

	@AfterEach
	void destroyContext() {
		context.destroy();
	}

	@Test
	void filesOfAnotherKindAreRefused() throws Exception {
		ViewDataImport viewDataImport = new ViewDataImport(new ViewModelFiller(context));
		// The file has the .xde extension but is not a zip, so the extension alone must not let it
		// through.
		Path text = Files.writeString(folder.resolve("text.xde"), "no zip");
		assertThrows(ViewDataImport.ImportException.class, () -> ViewDataImports.xdeImportFromZip(text, viewDataImport));
		Path otherZip = folder.resolve("other.zip");
		// Passing true creates the archive, and closing the file system writes it to disk, so the
		// try block must end before the import reads it.
		try (FileSystem zip = FileTools.newZipFileSystem(otherZip, true)) {
			Files.writeString(zip.getPath("/image.jpg"), "jpg");
		}
		assertThrows(ViewDataImport.ImportException.class, () -> ViewDataImports.xdeImportFromZip(otherZip, viewDataImport));
		Files.writeString(folder.resolve("V.xml"), "<other/>");
		// This reads the name V from the folder, where V.xml holds only an <other/> element.
		assertThrows(ViewDataImport.ImportException.class, () -> viewDataImport.read(folder, "V"));
	}

}
