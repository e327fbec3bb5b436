package xcnf.core.app;

import java.awt.Color;

/**
 * Collects the settings a program sets before it opens views; {@link #configure()} makes them
 * the current {@link XCNFSettings}. Settings not set keep their defaults.
 */
public final class XCNFSettingsConfigurator {

	/** The wildcard a user types in select fields: SQL's '%' or '*'. */
	public enum Wildcard {
		PERCENT, ASTERIKS
	}

	boolean viewCacheEnabled = true;
	boolean saveSel;
	boolean crossTable;
	boolean fullScreen;
	Color editColor;
	Wildcard wildcard = Wildcard.PERCENT;

	XCNFSettingsConfigurator() {
	}

	public XCNFSettingsConfigurator viewCacheEnabled(boolean enabled) {
		viewCacheEnabled = enabled;
		return this;
	}

	public XCNFSettingsConfigurator saveSel(boolean enabled) {
		saveSel = enabled;
		return this;
	}

	public XCNFSettingsConfigurator crossTable(boolean enabled) {
		crossTable = enabled;
		return this;
	}

	public XCNFSettingsConfigurator fullScreen(boolean enabled) {
		fullScreen = enabled;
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

	public void configure() {
		XCNFSettings.apply(this);
	}

}
