/*
 * Main admin window: a left column of buttons, one per row of the XButton view filtered to
 * APP_NAME='Admin', and a desktop pane where views open as internal frames. The desktop is
 * registered with XcnfInternalFrame and the frame with Global. A menu bar offers JavaHelp and a
 * window list.
 */
package xcnf.tools.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.CtrlButton;
import xcnf.core.util.Loggers;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.jh.XCNFJavaHelp;

import alriren.swing.WindowsListManager;

final class MainFrame extends AbstractMainFrame {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(MainFrame.class);
	private static final Color COLOR = new Color(180, 255, 255);

	private final transient ViewContext context;
	private final JPanel viewButtonPanel;

	private JMenu windowMenu;

	/** Konstruktor. */
	MainFrame(String title, ViewContext ctx) {
		// Created before initComponents, which styles and places this panel. initComponents also
		// assigns windowMenu, which makeMenuBar needs afterwards.
		this.viewButtonPanel = new JPanel();
		this.context = ctx;

		initComponents();
		setTitle(title);
		initButtons();

		// Must follow initComponents, because windowMenu would otherwise still be null here.
		setJMenuBar(makeMenuBar());
		pack();
	}

	private JMenuBar makeMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(createJavaHelpMenu());
		menuBar.add(Box.createHorizontalGlue());
		menuBar.add(windowMenu);

		return menuBar;
	}

	private static JMenu createJavaHelpMenu() {
		JMenu menu = new JMenu("Hilfe");
		menu.setMnemonic('H');

		URL hsURL = XCNFJavaHelp.class.getResource("xdev.hs");

		// If the help set cannot be loaded, the HelpSetException is logged and the menu is
		// returned without its item.
		try {
			JMenuItem menuItem = new JMenuItem("XDeveloper-Hilfe", KeyEvent.VK_X);
			HelpSet helpSet = new HelpSet(null, hsURL);
			HelpBroker helpBroker = helpSet.createHelpBroker();

			menuItem.addActionListener(new CSH.DisplayHelpFromSource(helpBroker));
			menu.add(menuItem);
		} catch (HelpSetException ignored) {
			Loggers.logIgnoredThrowable(logger, ignored);
		}

		return menu;
	}

	private void initComponents() {
		// These are the CNF Button Panel and the Desktop Pane
		JPanel leftPanel = new JPanel(new BorderLayout());

		viewButtonPanel.setBackground(COLOR);
		viewButtonPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		viewButtonPanel.setLayout(new VerticalFlowLayout());
		leftPanel.add(viewButtonPanel, BorderLayout.CENTER);

		Container panel = getContentPane();
		panel.setLayout(new BorderLayout());

		JDesktopPane desktop = new JDesktopPane();

		desktop.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
		desktop.setPreferredSize(new Dimension(700, 550));
		desktop.setBackground(Color.LIGHT_GRAY);

		windowMenu = new JMenu("Fenster");

		JMenuItem menuItem = new JMenuItem("Anordnen...");

		windowMenu.add(menuItem);

		WindowsListManager windowsListManager = new WindowsListManager(desktop, windowMenu).init();

		menuItem.addActionListener(event -> windowsListManager.doArrange());
		panel.add(leftPanel, BorderLayout.WEST);
		panel.add(desktop, BorderLayout.CENTER);
		// Registers this desktop with XcnfInternalFrame. MainAdmin.closeAll reads it back through
		// getDesktop.
		XcnfInternalFrame.setDesktop(desktop);
		Global.setMainFrame(this);
	}

	private void initButtons() {
		ViewFrame cnfButtonFrame = buildCnfButtonFrame();
		ViewModel model = cnfButtonFrame.getViewPanel().getViewModel();

		// Clearing first keeps repeated calls from adding the buttons twice.
		viewButtonPanel.removeAll();

		int rows = model.getRowCount();

		// Sorted by PANE_POS, so buttons are added in that order from top to bottom in the
		// vertical flow layout.
		ViewModels.sort(model, "PANE_POS", true);

		for (int row = 0; row < rows; row++) {
			String label = ViewModels.getValueAt(model, row, "BUTTON_LABEL", String.class);
			String view = ViewModels.getValueAt(model, row, "VIEW_NAME", String.class);
			CtrlButton button = new CtrlButton();

			button.setText(label);
			// The view name is carried as the action command, and viewButtonAction opens the view
			// it names.
			button.setActionCommand(view);
			button.addActionListener(this::viewButtonAction);
			viewButtonPanel.add(button);
			viewButtonPanel.invalidate();
		}

		validate();
	}

	private void viewButtonAction(ActionEvent event) {
		CtrlButton ctrlButton = (CtrlButton) event.getSource();

		// Double clicks are ignored, so only a single click opens a view.
		if (ctrlButton.isDoubleClick()) {
			return;
		}

		String cmd = event.getActionCommand();
		// Finds or makes the view frame for that name and passes the Control key state as a flag.
		JInternalFrame frame = ViewFrameGenerator.generator(context)
				.viewName(cmd)
				.findMakeViewFrame(null, ctrlButton.isControlDown());

		frame.setVisible(true);
	}

	private ViewFrame buildCnfButtonFrame() {
		// Read through the same generator as the views, using the XButton view and the fixed
		// condition APP_NAME='Admin'.
		return ViewFrameGenerator.generator(context)
				.viewName("XButton")
				.where("APP_NAME='Admin'")
				.generateViewFrame();
	}

}
