package xcnf.core.view.xde.imports;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;

import xcnf.basicPackage.UserErrorException;
import xcnf.core.context.ViewContext;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.updater.UpdaterException;
import xcnf.core.view.xde.ViewData;
import xcnf.core.view.xde.imports.ViewDataImport.ImportException;

/**
 * Writes imported rows into their views through the view models: a row whose key values (the
 * view's id keys) a row of the view has already is updated, any other row is inserted; each model
 * is saved with its checks, validator and updater. The rows of a link follow those of their master
 * rows, through a detail model of the link over the imported master rows: right after the master's
 * rows, or with {@link #setLinksDeferred} after all views of the import ({@link #fillDeferredLinks}),
 * level by level.
 */
public class ViewModelFiller {

	private static final class PendingLink {

		final ViewModel master;
		final int[] masterRows;
		final ViewData data;

		PendingLink(ViewModel master, int[] masterRows, ViewData data) {
			this.master = master;
			this.masterRows = masterRows;
			this.data = data;
		}

	}

	private final ViewContext viewContext;
	private boolean linksDeferred;
	private final Queue<PendingLink> pendingLinks = new ArrayDeque<>();

	public ViewModelFiller(ViewContext viewContext) {
		this.viewContext = viewContext;
	}

	public void setLinksDeferred(boolean linksDeferred) {
		this.linksDeferred = linksDeferred;
	}

	/** Writes the data's rows into its view (and its links' rows, unless deferred); returns the model. */
	public ViewModel fill(ViewData data) throws ImportException {
		try {
			ViewModel model = ViewModelGenerators.generateViewModel(viewContext, data.getViewName(), false, null);
			fill(model, data);
			return model;
		} catch (IOException failure) {
			throw new ImportException("view " + data.getViewName() + ": " + failure.getMessage(), failure);
		}
	}

	/** Writes the rows of the links deferred so far, and of their links. */
	public void fillDeferredLinks() throws ImportException {
		while (!pendingLinks.isEmpty()) {
			PendingLink link = pendingLinks.remove();
			fillLink(link.master, link.masterRows, link.data);
		}
	}

	private void fill(ViewModel model, ViewData data) throws ImportException {
		int[] rows = fillRows(model, data);
		try {
			model.save(true);
		} catch (IOException | UserErrorException | UpdaterException failure) {
			throw new ImportException("view " + data.getViewName() + ": " + failure.getMessage(), failure);
		}
		for (ViewData link : data.getLinks()) {
			if (linksDeferred) {
				pendingLinks.add(new PendingLink(model, rows, link));
			} else {
				fillLink(model, rows, link);
			}
		}
	}

	private void fillLink(ViewModel master, int[] masterRows, ViewData data) throws ImportException {
		LinkDesc linkDesc = master.getViewDesc().getLinkDesc(data.getLinkName());
		if (linkDesc == null) {
			throw new ImportException("view " + master.getViewDesc().getViewName() + " has no link " + data.getLinkName(), null);
		}
		try {
			ViewModel detail = ViewModelGenerators.generateViewModel(master, linkDesc);
			detail.setMasterRows(masterRows);
			detail.refresh(null);
			fill(detail, data);
		} catch (ImportException failure) {
			throw failure;
		} catch (IOException failure) {
			throw new ImportException("link " + data.getLinkName() + ": " + failure.getMessage(), failure);
		}
	}

	/** Sets the data's rows into the model, by key into present rows, else into new rows; returns the rows. */
	private int[] fillRows(ViewModel model, ViewData data) throws ImportException {
		List<String> names = data.getColumnNames();
		int[] columns = names.stream().mapToInt(model::findColumn).toArray();
		int[] keys = model.getKeyIndizes();
		Map<List<Object>, Integer> rowsByKey = new HashMap<>();
		for (int row = 0; keys.length > 0 && row < model.getRowCount(); row++) {
			rowsByKey.put(keyOf(model, row, keys), row);
		}
		List<Integer> filled = new ArrayList<>();
		try {
			for (Object[] imported : data.getRows()) {
				Object[] values = new Object[model.getColumnCount()];
				for (int i = 0; i < columns.length; i++) {
					if (columns[i] >= 0) {
						values[columns[i]] = model.getColumnDesc(columns[i]).transform(imported[i]);
					}
				}
				List<Object> key = Arrays.stream(keys).mapToObj(column -> values[column]).toList();
				Integer present = keys.length == 0 ? null : rowsByKey.get(key);
				int row = present == null ? model.insertRow() : present;
				for (int column : columns) {
					if (column >= 0 && !Objects.equals(model.getValueAt(row, column), values[column])) {
						model.setValue(values[column], row, column);
					}
				}
				filled.add(row);
				if (keys.length > 0) {
					rowsByKey.put(key, row);
				}
			}
		} catch (RuntimeException failure) {
			throw new ImportException("view " + data.getViewName() + ": " + failure.getMessage(), failure);
		}
		return filled.stream().mapToInt(Integer::intValue).toArray();
	}

	private static List<Object> keyOf(ViewModel model, int row, int[] keys) {
		return Arrays.stream(keys).mapToObj(column -> model.getValueAt(row, column)).toList();
	}

}
