package xcnf.core.view.xde.export;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.stream.IntStream;

import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.xde.ViewData;

/**
 * Writes rows of a view model, with the rows of the linked details an {@link ExportConfig} names,
 * as the XDE file {@code <directory>/<VIEW_NAME>.xml} (see {@link ViewData}). The file's metadata
 * are the time of the export ("created") and the system property implementation.version of the
 * writing program ("version") when it is set.
 */
public final class ViewDataExport {

	/** The export config names a link the view does not have. */
	public static class ExportException extends Exception {

		private static final long serialVersionUID = 1L;

		public ExportException(String message, Throwable cause) {
			super(message, cause);
		}

	}

	private ViewDataExport() {
	}

	/** Writes all rows of the model, without details. */
	public static void export(ViewModel model, Path directory) throws IOException, ExportException {
		export(model, null, new ExportConfig(model.getViewDesc().getViewName()), directory);
	}

	/** Writes the rows of the model (all when rows is null) and the detail rows of config's links. */
	public static void export(ViewModel model, int[] rows, ExportConfig config, Path directory) throws IOException, ExportException {
		ViewData data = collect(model, rows == null ? IntStream.range(0, model.getRowCount()).toArray() : rows, config, null);
		data.getMetadata().put("created", Instant.now().toString());
		String version = System.getProperty("implementation.version");
		if (version != null) {
			data.getMetadata().put("version", version);
		}
		data.write(directory.resolve(data.getViewName() + ViewData.EXTENSION));
	}

	private static ViewData collect(ViewModel model, int[] rows, ExportConfig config, String linkName) throws IOException, ExportException {
		ViewData data = new ViewData(model.getViewDesc().getViewName(), linkName);
		for (AbstractColumnDesc columnDesc : model.getAllColumnDescs()) {
			data.addColumn(columnDesc.getColumnName(), columnDesc.getColumnClass());
		}
		for (int row : rows) {
			data.addRow(IntStream.range(0, model.getColumnCount()).mapToObj(column -> model.getValueAt(row, column)).toArray());
		}
		for (ExportConfig linkConfig : config.getLinks()) {
			LinkDesc linkDesc = model.getViewDesc().getLinkDesc(linkConfig.getName());
			if (linkDesc == null) {
				throw new ExportException("view " + data.getViewName() + " has no link " + linkConfig.getName(), null);
			}
			ViewModel detail = ViewModelGenerators.generateViewModel(model, linkDesc);
			detail.setMasterRows(rows);
			detail.refresh(null);
			data.addLink(collect(detail, IntStream.range(0, detail.getRowCount()).toArray(), linkConfig, linkDesc.getLinkName()));
		}
		return data;
	}

}
