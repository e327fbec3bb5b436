// Stand-in for was.bio.PhylibHelpers of the biological evaluation library PERLA uses (not part of
// this code base): the Phylib export. It writes the measured values and the sites as the sheets
// "Messwerte" and "Messstellen" of an XLSX file, each with the columns of the view's export
// profile (XCNF_ZT_EE: column, label and renderer, in the order of ID).
package was.bio;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.view.model.SequentialViewModel;
import xcnf.core.view.model.ViewModel;
import xcnf.exportPackage.renderer.PlainExportRenderer;

public final class PhylibHelpers {

	private PhylibHelpers() {
	}

	/** The export profile for the probe in the row: one for flowing, one for standing water. */
	public static String getExportProfileNameFor(ViewModel model, int row, BiPredicate<ViewModel, Integer> isFl) {
		return isFl.test(model, row) ? "Phylib Fließgewässer" : "Phylib Seen";
	}

	/** Writes the rows of both models, each with its view's columns of the profile, to the file. */
	public static void exportXlsx(ViewModel mwModel, String mwView, ViewModel mstModel, String mstView, String profile, String file)
			throws IOException, UserErrorException {
		try (XSSFWorkbook workbook = new XSSFWorkbook()) {
			writeSheet(workbook.createSheet("Messwerte"), mwModel, mwView, profile);
			writeSheet(workbook.createSheet("Messstellen"), mstModel, mstView, profile);
			try (OutputStream out = Files.newOutputStream(Path.of(file))) {
				workbook.write(out);
			}
		}
	}

	private static void writeSheet(Sheet sheet, ViewModel model, String view, String profile) throws UserErrorException {
		List<Map<String, Object>> columns = new JdbcTemplate(model.getViewContext().getDataSource()).queryForList(
				"select COLUMN_NAME, COLUMN_LABEL, RENDERER from XCNF_ZT_EE where VIEW_NAME=? and PROFILE_NAME=? and ERZ_BENUTZER_NR="
						+ "(select min(ERZ_BENUTZER_NR) from XCNF_ZT_EE where VIEW_NAME=? and PROFILE_NAME=?) order by ID",
				view, profile, view, profile);
		if (columns.isEmpty()) {
			throw new UserErrorException("Das Exportprofil \"" + profile + "\" der Sicht " + view + " fehlt.");
		}
		int[] indexes = new int[columns.size()];
		PlainExportRenderer[] renderers = new PlainExportRenderer[columns.size()];
		Row header = sheet.createRow(0);
		for (int i = 0; i < columns.size(); i++) {
			String column = (String) columns.get(i).get("COLUMN_NAME");
			indexes[i] = model.findColumn(column);
			if (indexes[i] < 0) {
				throw new UserErrorException("Die Sicht " + view + " hat keine Spalte " + column + " des Exportprofils \"" + profile + "\".");
			}
			String label = (String) columns.get(i).get("COLUMN_LABEL");
			header.createCell(i).setCellValue(label != null ? label : model.getColumnDesc(indexes[i]).getColumnLabel());
			renderers[i] = newRenderer((String) columns.get(i).get("RENDERER"));
		}
		SequentialViewModel rows = new SequentialViewModel(model);
		for (int row = 0; row < model.getRowCount(); row++) {
			rows.setRow(row);
			Row line = sheet.createRow(row + 1);
			for (int i = 0; i < indexes.length; i++) {
				String text = renderers[i].renderString(rows, model.getValueAt(row, indexes[i]), indexes[i]);
				if (text == null || text.isEmpty()) {
					continue;
				}
				Cell cell = line.createCell(i);
				Double number = renderers[i].isNumber() ? numberOf(text) : null;
				if (number != null) {
					cell.setCellValue(number);
				} else {
					cell.setCellValue(text);
				}
			}
		}
	}

	private static Double numberOf(String text) {
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException noNumber) {
			return null;
		}
	}

	private static PlainExportRenderer newRenderer(String className) {
		if (className == null || className.isBlank()) {
			return new PlainExportRenderer();
		}
		try {
			return Class.forName(className.trim()).asSubclass(PlainExportRenderer.class).getConstructor().newInstance();
		} catch (ReflectiveOperationException failure) {
			throw new IllegalStateException("no export renderer " + className, failure);
		}
	}

}
