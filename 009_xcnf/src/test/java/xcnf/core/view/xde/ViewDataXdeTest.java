package xcnf.core.view.xde;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.XcnfTestSetup;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.util.FileTools;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.xde.export.ExportConfig;
import xcnf.core.view.xde.export.ViewDataExport;
import xcnf.core.view.xde.imports.ViewDataImport;
import xcnf.core.view.xde.imports.ViewDataImports;
import xcnf.core.view.xde.imports.ViewModelFiller;

/**
 * XDE export and import of the orders of xcnf/test/xde.sql with their items (link ITEMS) on H2.
 */
class ViewDataXdeTest {

	@TempDir
	Path folder;

	private ViewContext context;

	@BeforeEach
	void setUpDatabase() throws Exception {
		context = XcnfTestSetup.shippedDatabase("xde");
		XcnfTestSetup.runScript(context, "xcnf/test/xde.sql");
	}

	@AfterEach
	void destroyContext() {
		context.destroy();
	}

	private List<List<Map<String, Object>>> tables() {
		JdbcTemplate jdbc = new JdbcTemplate(context.getDataSource());
		return List.of(jdbc.queryForList("select * from XDE_ORDER order by ORDER_NR"), jdbc.queryForList("select * from XDE_ITEM order by ORDER_NR, ITEM_NR"));
	}

	@Test
	void exportedOrdersWithTheirItemsComeBackFromTheZip() throws Exception {
		List<List<Map<String, Object>>> exported = tables();
		Path zipFile = folder.resolve("orders.xde");
		System.setProperty("implementation.version", "11.2.0");
		try (FileSystem zip = FileTools.newZipFileSystem(zipFile, true)) {
			Path directory = Files.createDirectories(zip.getPath("/", "viewDataExport"));
			ViewModel orders = ViewModelGenerators.generateViewModel(context, "XDE_ORDER", false, null);
			ViewDataExport.export(orders, null, new ExportConfig("XDE_ORDER").addLinks(new ExportConfig("ITEMS")), directory);
			assertEquals("11.2.0", ViewDataImport.load(directory, "XDE_ORDER").getMetadata().get("version"));
		} finally {
			System.clearProperty("implementation.version");
		}
		// deleted rows come back as inserts, changed ones are updated by their keys
		SqlExecutor.executeCmd(context, "delete from XDE_ITEM where not (ORDER_NR=1 and ITEM_NR=1)");
		SqlExecutor.executeCmd(context, "delete from XDE_ORDER where ORDER_NR>1");
		SqlExecutor.executeCmd(context, "update XDE_ORDER set NAME='changed', DONE=null");
		SqlExecutor.executeCmd(context, "update XDE_ITEM set AMOUNT=0");
		assertNotEquals(exported, tables());

		ViewModelFiller filler = new ViewModelFiller(context);
		filler.setLinksDeferred(true);
		ViewDataImports.xdeImportFromZip(zipFile, new ViewDataImport(filler));

		assertEquals(exported, tables());
	}

	@Test
	void filesOfAnotherKindAreRefused() throws Exception {
		ViewDataImport viewDataImport = new ViewDataImport(new ViewModelFiller(context));
		Path text = Files.writeString(folder.resolve("text.xde"), "no zip");
		assertThrows(ViewDataImport.ImportException.class, () -> ViewDataImports.xdeImportFromZip(text, viewDataImport));
		Path otherZip = folder.resolve("other.zip");
		try (FileSystem zip = FileTools.newZipFileSystem(otherZip, true)) {
			Files.writeString(zip.getPath("/image.jpg"), "jpg");
		}
		assertThrows(ViewDataImport.ImportException.class, () -> ViewDataImports.xdeImportFromZip(otherZip, viewDataImport));
		Files.writeString(folder.resolve("V.xml"), "<other/>");
		assertThrows(ViewDataImport.ImportException.class, () -> viewDataImport.read(folder, "V"));
	}

}
