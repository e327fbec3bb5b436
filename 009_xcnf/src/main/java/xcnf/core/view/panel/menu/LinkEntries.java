package xcnf.core.view.panel.menu;

import java.awt.Container;

import javax.swing.JMenuItem;

import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.panel.SimpleViewPanel;

/**
 * One item per link of the view, showing its detail tab; a link without a tab opens its detail in a
 * frame of its own, as "Öffnen" does.
 */
public final class LinkEntries implements ContextMenuEntry {

	private LinkEntries() {
	}

	public static LinkEntries of() {
		return new LinkEntries();
	}

	@Override
	public void addTo(Container menu, SimpleViewPanel viewPanel) {
		for (LinkDesc link : viewPanel.getViewDesc().getLinkDescs()) {
			JMenuItem item = new JMenuItem(link.getButtonLabel());
			item.addActionListener(event -> {
				if (link.hasButton()) {
					viewPanel.openDetail(link.getLinkName(), true);
				} else {
					viewPanel.getStdFunc().openLink(link.getLinkName());
				}
			});
			menu.add(item);
		}
	}

}
