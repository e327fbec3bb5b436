package xcnf.core.app;

import java.awt.Color;
import java.util.Arrays;
import java.util.Set;

import xcnf.core.view.panel.StdFunc.ActionType;
import xcnf.core.view.panel.menu.ActionEntry;
import xcnf.core.view.panel.menu.ContextMenuEntry;
import xcnf.core.view.panel.menu.LinkEntries;
import xcnf.core.view.panel.menu.Separator;
import xcnf.exportPackage.ExportDialog.GenericExportType;

/**
 * Collects the settings a program sets before it opens views; {@link #configure()} makes them
 * the current {@link XCNFSettings}. Settings not set keep their defaults.
 */
public final class XCNFSettingsConfigurator {

	/** The wildcard a user types in select fields: SQL's '%' or '*'. */
	public enum Wildcard {
		PERCENT, ASTERIKS
	}

	boolean saveSel;
	Color editColor;
	Wildcard wildcard = Wildcard.PERCENT;
	Set<GenericExportType> disabledExportTypes = Set.of();
	ContextMenuEntry[] contextMenuEntries = { ActionEntry.of(ActionType.CONFIG_TABLE), ActionEntry.of(ActionType.CONFIG_FILTER),
			ActionEntry.of(ActionType.SAVE_LAYOUT), ActionEntry.of(ActionType.LOAD_LAYOUT), ActionEntry.of(ActionType.COLUMNS_OPTIMAL),
			ActionEntry.of(ActionType.MULTIPLE_EDIT), ActionEntry.of(ActionType.SORT), Separator.of(), ActionEntry.of(ActionType.SELECT),
			ActionEntry.of(ActionType.INSERT), ActionEntry.of(ActionType.SAVE), ActionEntry.of(ActionType.INSERT_COPY), ActionEntry.of(ActionType.DELETE),
			ActionEntry.of(ActionType.REFRESH), LinkEntries.of(), ActionEntry.of(ActionType.OPEN), Separator.of(), ActionEntry.of(ActionType.EXPORT),
			ActionEntry.of(ActionType.XLSX_EXPORT) };

	XCNFSettingsConfigurator() {
	}

	/** Kept for the programs that set it, as crossTable and fullScreen are: nothing reads them. */
	public XCNFSettingsConfigurator viewCacheEnabled(boolean enabled) {
		return this;
	}

	public XCNFSettingsConfigurator saveSel(boolean enabled) {
		saveSel = enabled;
		return this;
	}

	public XCNFSettingsConfigurator crossTable(boolean enabled) {
		return this;
	}

	public XCNFSettingsConfigurator fullScreen(boolean enabled) {
		return this;
	}

	public XCNFSettingsConfigurator editColor(Color color) {
		editColor = color;
		return this;
	}

	public XCNFSettingsConfigurator wildcard(Wildcard value) {
		wildcard = value;
		return this;
	}

	/** The entries of the context menu of view tables, in their order. */
	public XCNFSettingsConfigurator contextMenuEntries(ContextMenuEntry[] entries) {
		contextMenuEntries = entries.clone();
		return this;
	}

	/** The export types the export dialog does not offer. */
	public XCNFSettingsConfigurator disabledExportTypes(GenericExportType... types) {
		disabledExportTypes = Set.copyOf(Arrays.asList(types));
		return this;
	}

	public void configure() {
		XCNFSettings.apply(this);
	}

}
