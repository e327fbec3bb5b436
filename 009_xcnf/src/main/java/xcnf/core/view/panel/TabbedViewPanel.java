package xcnf.core.view.panel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import xcnf.core.view.link.LinkDesc;

/**
 * The detail tabs of a view panel: one per link of its view that has a button (HAS_BUTTON), titled
 * by its BUTTON_LABEL, and one per form. A link's detail panel is made when its tab is first shown
 * or asked for.
 */
public class TabbedViewPanel extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	private final SimpleViewPanel master;
	private final List<LinkDesc> links;
	private final List<SimpleViewPanel> details = new ArrayList<>();
	private final Map<String, SimpleViewPanel> hiddenDetails = new HashMap<>();

	TabbedViewPanel(SimpleViewPanel master, List<FormPanel> forms) {
		this.master = master;
		this.links = master.getViewDesc().getLinkDescs().stream().filter(LinkDesc::hasButton).collect(Collectors.toList());
		for (LinkDesc link : links) {
			addTab(link.getButtonLabel(), new JPanel());
		}
		for (FormPanel form : forms) {
			form.init();
			addTab(form.getName(), form);
		}
		addChangeListener(event -> detailAt(getSelectedIndex()));
		detailAt(getSelectedIndex());
	}

	/** The detail panel of the link tab at index (made on first use), null for a form tab. */
	private SimpleViewPanel detailAt(int index) {
		if (index < 0 || index >= links.size()) {
			return null;
		}
		Component tab = getComponentAt(index);
		if (!(tab instanceof SimpleViewPanel)) {
			tab = master.makeDetailPanel(links.get(index).getLinkName()).getComponent();
			setComponentAt(index, tab);
			details.add((SimpleViewPanel) tab);
		}
		return (SimpleViewPanel) tab;
	}

	/** The detail panel of the tab titled so (or of the link, or the first link to the detail view, of that name), null for none. */
	public ViewPanel getPanelByName(String name) {
		for (int index = 0; index < links.size(); index++) {
			if (links.get(index).getButtonLabel().equals(name) || links.get(index).getLinkName().equals(name)) {
				return detailAt(index);
			}
		}
		for (int index = 0; index < links.size(); index++) {
			if (links.get(index).getDetailView().equals(name)) {
				return detailAt(index);
			}
		}
		// a link without a tab: its detail panel is made once and follows the master as the tabs do
		for (LinkDesc link : master.getViewDesc().getLinkDescs()) {
			if (!link.hasButton() && (link.getLinkName().equals(name) || link.getDetailView().equals(name))) {
				return hiddenDetails.computeIfAbsent(link.getLinkName(), linkName -> {
					SimpleViewPanel detail = (SimpleViewPanel) master.makeDetailPanel(linkName).getComponent();
					details.add(detail);
					return detail;
				});
			}
		}
		return null;
	}

	/** The link of the selected tab, null when a form tab is selected. */
	public String getSelectedLinkName() {
		int index = getSelectedIndex();
		return index >= 0 && index < links.size() ? links.get(index).getLinkName() : null;
	}

	/** With true, the details load the rows of the master's selection again (now when showing). */
	public void setSelectionChanged(boolean changed) {
		if (changed) {
			details.forEach(SimpleViewPanel::masterSelectionChanged);
		}
	}

}
