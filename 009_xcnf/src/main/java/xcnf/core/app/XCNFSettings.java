package xcnf.core.app;

import java.awt.Color;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.view.panel.menu.ContextMenuEntry;
import xcnf.exportPackage.ExportDialog.GenericExportType;

/**
 * The settings of the XCNF view framework in force for this program.
 */
public final class XCNFSettings {

	private static final Logger logger = LoggerFactory.getLogger(XCNFSettings.class);

	private static volatile XCNFSettingsConfigurator current;

	private XCNFSettings() {
	}

	public static XCNFSettingsConfigurator configurator() {
		return new XCNFSettingsConfigurator();
	}

	/** Puts the default settings in force unless a program configured them already; never throws. */
	public static void configureSafely() {
		try {
			if (current == null) {
				configurator().configure();
			}
		} catch (RuntimeException failure) {
			logger.warn("default settings not applied", failure);
		}
	}

	static void apply(XCNFSettingsConfigurator settings) {
		current = settings;
	}

	private static XCNFSettingsConfigurator settings() {
		XCNFSettingsConfigurator settings = current;
		return settings != null ? settings : configurator();
	}

	public static boolean isViewCacheEnabled() {
		return settings().viewCacheEnabled;
	}

	public static boolean isSaveSel() {
		return settings().saveSel;
	}

	public static boolean isCrossTable() {
		return settings().crossTable;
	}

	public static boolean isFullScreen() {
		return settings().fullScreen;
	}

	public static Color getEditColor() {
		return settings().editColor;
	}

	public static ContextMenuEntry[] getContextMenuEntries() {
		return settings().contextMenuEntries.clone();
	}

	public static Set<GenericExportType> getDisabledExportTypes() {
		return settings().disabledExportTypes;
	}

	public static XCNFSettingsConfigurator.Wildcard getWildcard() {
		return settings().wildcard;
	}

}
