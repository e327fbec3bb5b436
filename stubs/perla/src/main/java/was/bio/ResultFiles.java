// Helper of the import panel stand-ins (was.phylib.PhylibImportPanel, ofw.bio.HMWBAstericsImportPanel,
// wfis.perlodes.view.panel.cmd.CmdPanelPerlodesImport) for the evaluation programs' result files:
// the first sheet of an XLSX workbook, its first row naming the columns, a row per probe.
package was.bio;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import xcnf.core.Global;
import xcnf.core.swing.XJButton;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.exportPackage.ExportFileDialog;
import xcnf.exportPackage.ExportOpenFileDialog;

public final class ResultFiles {

	private ResultFiles() {
	}

	/** An import run by a button. */
	public interface Import {
		void run() throws Exception;
	}

	/** The panel's import button: runs the import and shows its failure. */
	public static XJButton importButton(AbstractCmdPanel panel, String text, Import doImport) {
		return new XJButton(new AbstractAction(text) {

			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					doImport.run();
				} catch (Exception failure) {
					Global.err(panel.getViewContext(), "Import fehlgeschlagen", failure);
				}
			}
		});
	}

	/**
	 * Asks for a result file and shows its rows in the model (which loses its rows before); returns
	 * the rows' values by upper-case column name (empty cells left out), null on cancel.
	 */
	public static List<Map<String, Object>> readInto(ViewModel model) throws IOException {
		ExportOpenFileDialog dialog = new ExportOpenFileDialog(model.getViewContext());
		dialog.setFileFilter(ExportFileDialog.XLSX_FILE_FILTER);
		String file = dialog.getImportFilePath();
		if (file == null) {
			return null;
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		try (InputStream in = Files.newInputStream(Path.of(file)); Workbook workbook = WorkbookFactory.create(in)) {
			Sheet sheet = workbook.getSheetAt(0);
			Row header = sheet.getRow(sheet.getFirstRowNum());
			for (int line = sheet.getFirstRowNum() + 1; header != null && line <= sheet.getLastRowNum(); line++) {
				Row row = sheet.getRow(line);
				Map<String, Object> values = new LinkedHashMap<>();
				for (int column = 0; row != null && column < header.getLastCellNum(); column++) {
					Object value = valueOf(row.getCell(column));
					if (value != null && header.getCell(column) != null) {
						values.put(header.getCell(column).toString().trim().toUpperCase(Locale.ROOT), value);
					}
				}
				if (!values.isEmpty()) {
					rows.add(values);
				}
			}
		}
		model.refresh(null);
		for (Map<String, Object> values : rows) {
			int row = model.insertRow();
			values.forEach((column, value) -> set(model, value, row, column));
		}
		return rows;
	}

	private static Object valueOf(Cell cell) {
		CellType type = cell == null ? CellType.BLANK : cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
		switch (type) {
		case NUMERIC:
			double number = cell.getNumericCellValue();
			return DateUtil.isCellDateFormatted(cell) ? cell.getDateCellValue() : number == Math.rint(number) ? (Object) (long) number : (Object) number;
		case BOOLEAN:
			return cell.getBooleanCellValue();
		case STRING:
			String text = cell.getStringCellValue().trim();
			return text.isEmpty() ? null : text;
		default:
			return null;
		}
	}

	/** Sets the column of the row (when the model has it) to the value, converted to the column's class. */
	public static void set(ViewModel model, Object value, int row, String column) {
		int index = model.findColumn(column);
		if (index >= 0) {
			model.setValue(model.getColumnDesc(index).transform(value), row, index);
		}
	}

	/** Adds the note to the row's HINWEISE. */
	public static void addNote(ViewModel model, int row, String note) {
		String notes = ViewModels.getValueAt(model, row, "HINWEISE", String.class);
		set(model, notes == null ? note : notes + "; " + note, row, "HINWEISE");
	}

	/** Copies the values of the columns the destination stores (but the key) from the row of the source. */
	public static void copyValues(ViewModel source, int sourceRow, ViewModel destination, int destinationRow, String keyColumn) {
		for (AbstractColumnDesc column : destination.getAllColumnDescs()) {
			int index = source.findColumn(column.getColumnName());
			if (column.getDbColumn() != null && index >= 0 && !column.getColumnName().equalsIgnoreCase(keyColumn)) {
				set(destination, source.getValueAt(sourceRow, index), destinationRow, column.getColumnName());
			}
		}
	}

	/** Tells how many of the file's probes were taken. */
	public static void report(Component parent, int taken, int total) {
		JOptionPane.showMessageDialog(parent, taken + " von " + total + " Ergebnissen übernommen"
				+ (taken < total ? "; die übrigen sind mit ihren Hinweisen aufgeführt." : "."), "Import", JOptionPane.INFORMATION_MESSAGE);
	}

}
