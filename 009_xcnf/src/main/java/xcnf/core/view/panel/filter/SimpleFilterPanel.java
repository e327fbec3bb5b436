package xcnf.core.view.panel.filter;

import java.awt.Component;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.panel.ViewPanel;

/**
 * Quick selectors over the filter model of a view panel: a column, a value the column must equal,
 * "Filtern" adds or changes the column's selector (an empty value drops it), "Aufheben" drops all.
 */
public class SimpleFilterPanel extends JPanel implements FilterPanel {

	private static final long serialVersionUID = 1L;

	/** A saved status: the panel it belongs to. */
	private static final class Status {
		final SimpleFilterPanel panel;

		Status(SimpleFilterPanel panel) {
			this.panel = panel;
		}
	}

	private final transient ViewPanel viewPanel;
	/** Selector index by column. */
	private final Map<Integer, Integer> selectors = new LinkedHashMap<>();
	private final Map<Integer, Object> values = new LinkedHashMap<>();
	private final JComboBox<String> columns = new JComboBox<>();
	private final JTextField value = new JTextField(12);
	private final JLabel active = new JLabel();

	public SimpleFilterPanel(ViewPanel viewPanel) {
		super(new FlowLayout(FlowLayout.LEFT));
		this.viewPanel = viewPanel;
		ViewModel model = viewPanel.getViewModel();
		for (int column = 0; column < model.getColumnCount(); column++) {
			columns.addItem(model.getColumnDesc(column).getColumnLabel());
		}
		JButton apply = new JButton("Filtern");
		apply.addActionListener(event -> apply());
		value.addActionListener(event -> apply());
		JButton clear = new JButton("Aufheben");
		clear.addActionListener(event -> clear());
		add(columns);
		add(value);
		add(apply);
		add(clear);
		add(active);
	}

	/** Clears the selectors of the panel whose status it is. */
	public static void clearStatus(Object status) {
		((Status) status).panel.clear();
	}

	@Override
	public Object saveStatus() {
		return new Status(this);
	}

	@Override
	public Component getComponent() {
		return this;
	}

	/** Sets the chosen column's selector to the value typed (empty: no selector). */
	public void setSelector(int column, String text) {
		FilterModel model = (FilterModel) viewPanel.getViewModel();
		Object selected = text == null || text.isEmpty() ? null : model.getColumnDesc(column).transform(text);
		Integer selector = selectors.get(column);
		if (selector == null) {
			selectors.put(column, model.addSelector(column, 1, selected));
		} else {
			model.enableSelectorEvaluate(selector, selected, -1);
		}
		if (selected == null) {
			values.remove(column);
		} else {
			values.put(column, selected);
		}
		StringJoiner shown = new StringJoiner(", ");
		values.forEach((filtered, filter) -> shown.add(model.getColumnDesc(filtered).getColumnLabel() + "=" + filter));
		active.setText(shown.toString());
	}

	private void apply() {
		try {
			setSelector(columns.getSelectedIndex(), value.getText());
		} catch (IllegalArgumentException | ClassCastException refused) {
			JOptionPane.showMessageDialog(this, refused.getMessage(), viewPanel.getViewModel().getCurrentTitle(), JOptionPane.WARNING_MESSAGE);
		}
	}

	private void clear() {
		for (Integer column : selectors.keySet()) {
			setSelector(column, null);
		}
		value.setText("");
	}

}
