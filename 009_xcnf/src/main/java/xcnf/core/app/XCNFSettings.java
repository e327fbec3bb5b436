package xcnf.core.app;

import java.awt.Color;
import java.util.Set;

import xcnf.core.view.panel.menu.ContextMenuEntry;
import xcnf.exportPackage.ExportDialog.GenericExportType;

/**
 * The settings of the XCNF view framework in force for this program.
 */
public final class XCNFSettings {

	private static volatile XCNFSettingsConfigurator current = configurator();

	private XCNFSettings() {
	}

	public static XCNFSettingsConfigurator configurator() {
		return new XCNFSettingsConfigurator();
	}

	/**
	 * Nothing to do: the default settings are in force from the start, until a program configures
	 * others. Kept for the programs that call it at startup.
	 */
	public static void configureSafely() {
	}

	static void apply(XCNFSettingsConfigurator settings) {
		current = settings;
	}

	public static boolean isSaveSel() {
		return current.saveSel;
	}

	public static Color getEditColor() {
		return current.editColor;
	}

	public static ContextMenuEntry[] getContextMenuEntries() {
		return current.contextMenuEntries.clone();
	}

	public static Set<GenericExportType> getDisabledExportTypes() {
		return current.disabledExportTypes;
	}

	public static XCNFSettingsConfigurator.Wildcard getWildcard() {
		return current.wildcard;
	}

}
