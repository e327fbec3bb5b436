package ixrevel.ui.importwizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.table.TableModel;

/**
 * State shared by the steps of an import wizard (the wizard properties and the preview of the
 * data) and the wizard's view: the current step above the "Zurück" and "Weiter" buttons.
 */
public class ImportWizardComponents {

	private final Properties properties = new Properties();
	private TableModel previewTableModel;

	private final Map<Class<?>, AbstractPreviewWizardPanel> wizardPanels = new HashMap<>();
	private final Deque<AbstractPreviewWizardPanel> previousPanels = new ArrayDeque<>();
	private AbstractPreviewWizardPanel currentPanel;

	private final JPanel wizardComponent = new JPanel(new BorderLayout());
	final JButton backButton = new JButton("< Zurück");
	final JButton nextButton = new JButton("Weiter >");

	public ImportWizardComponents() {
		backButton.addActionListener(e -> currentPanel.back());
		nextButton.addActionListener(e -> currentPanel.next());
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(backButton);
		buttons.add(nextButton);
		wizardComponent.add(buttons, BorderLayout.SOUTH);
	}

	public Properties getProperties() {
		return properties;
	}

	public TableModel getPreviewTableModel() {
		return previewTableModel;
	}

	public void setPreviewTableModel(TableModel previewTableModel) {
		this.previewTableModel = previewTableModel;
	}

	/**
	 * @return the view to place in a window: the current step and the navigation buttons
	 */
	public JComponent getWizardComponent() {
		return wizardComponent;
	}

	/**
	 * @return the step of the given class, created with this instance on first request
	 */
	<P extends AbstractPreviewWizardPanel> P getWizardPanel(Class<P> panelClass) {
		AbstractPreviewWizardPanel panel = wizardPanels.get(panelClass);
		if (panel == null) {
			try {
				panel = panelClass.getDeclaredConstructor(ImportWizardComponents.class).newInstance(this);
			} catch (ReflectiveOperationException failure) {
				throw new IllegalStateException("Cannot create " + panelClass.getName(), failure);
			}
			wizardPanels.put(panelClass, panel);
		}
		return panelClass.cast(panel);
	}

	/**
	 * Shows {@code panel}; "Zurück" then returns to the step shown so far.
	 */
	void switchPanel(AbstractPreviewWizardPanel panel) {
		if (currentPanel != null)
			previousPanels.push(currentPanel);
		show(panel);
	}

	/**
	 * Shows the step shown before the current one, if any.
	 */
	void back() {
		if (!previousPanels.isEmpty())
			show(previousPanels.pop());
	}

	private void show(AbstractPreviewWizardPanel panel) {
		if (currentPanel != null)
			wizardComponent.remove(currentPanel);
		currentPanel = panel;
		wizardComponent.add(panel, BorderLayout.CENTER);
		backButton.setEnabled(!previousPanels.isEmpty());
		panel.update();
		wizardComponent.revalidate();
		wizardComponent.repaint();
	}
}
