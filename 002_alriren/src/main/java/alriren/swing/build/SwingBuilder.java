package alriren.swing.build;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.UnsupportedLookAndFeelException;

import alriren.app.ApplicationModel;
import alriren.build.AbstractBuilder;
import alriren.build.BuildException;
import alriren.build.LayoutType;
import alriren.build.MenubarType;
import alriren.build.Util;
import alriren.build.VisitableAction;
import alriren.build.VisitableBlip;
import alriren.build.VisitableBorder;
import alriren.build.VisitableButton;
import alriren.build.VisitableConstraints;
import alriren.build.VisitableDesktop;
import alriren.build.VisitableItem;
import alriren.build.VisitableLabel;
import alriren.build.VisitableLayout;
import alriren.build.VisitableMenu;
import alriren.build.VisitableMenubar;
import alriren.build.VisitableSeparator;
import alriren.build.VisitableToolbar;
import alriren.build.VisitableUi;
import alriren.build.VisitableView;
import alriren.swing.widgets.Blip;
import alriren.swing.widgets.CtrlMenuItem;
import alriren.swing.widgets.ManagedDesktopPane;

/**
 * Implementation of a {@link alriren.build.Builder} for Swing applications.
 */
public final class SwingBuilder extends AbstractBuilder {

	// The TOP-LEVEL application frame.
	//
	private JFrame appFrame;

	// The map of named actions.
	//
	private final Map<String, Action> actions;

	// The map of named widgets.
	//
	private final Map<String, Component> widgets;

	// The default icon displayed in help for no-icon.
	//
	private ImageIcon voidImage;

	/**
	 * Create an instance of <code>SwingBuilder</code>.
	 *
	 * @param base
	 *            The base application model.
	 */
	public SwingBuilder(final ApplicationModel base) {
		super(base);
		actions = new HashMap<String, Action>();
		widgets = new HashMap<String, Component>();
	}

	/**
	 * The name of the view that is built into the top-level frame.
	 */
	private String name;

	private void setName(final String name) { this.name = name; }

	private String getName() { return name; }

	/**
	 * Whether the view currently visited is built into the top-level frame.
	 */
	private boolean top;

	private void setTop(final boolean top) { this.top = top; }

	private boolean isTop() { return top; }

	@Override
	public Object getAppFrame() {
		return buildOrGetAppFrame();
	}

	@Override
	public ImageIcon getImageIcon(String path) {
		return createImageIcon(path);
	}

	/**
	 * The first time this is called ensures that the {@link #appFrame} is built
	 * and returned.
	 *
	 * @return The {@link JFrame} built from 'top' level view...
	 */
	public JFrame buildOrGetAppFrame() {
		// Created lazily and kept hidden until open().
		if (null == appFrame) {
			appFrame = new JFrame();
			appFrame.setVisible(false);
		}
		return appFrame;
	}

	@Override
	public void buildUI(final String name, final boolean top, final boolean views)
			throws BuildException {
		// Rejected here because top-level matching in visit(VisitableView) compares against this
		// name.
		if (null == name) {
			throw new IllegalArgumentException("Unexpected null argument for 'name'.");
		}
		setName(name);
		setTop(top);
		try {
			// Ensure all the model methods are invoked in the desired order and
			// before the building commences.
			//
			getBase().preBuild(this);

			// Construct all the UI descriptors.
			//
			Util.loadUI(getBase().getUI()).accept(this, null);

			// Ensure all the model methods are invoked in the desired order and
			// after the building is complete.
			//
			getBase().postBuild(this);
		} catch (Exception exc) {
			throw new BuildException("Failed to build UI.", exc);
		}
	}

	/**
	 * Show the application frame, if built, and notify the model.
	 *
	 * @throws Exception
	 *             If the model fails after opening.
	 */
	@Override
	public void open() throws Exception {
		// Show the application frame, if built.
		//
		if (null != appFrame) {
			// The frame never closes itself. Closing is routed to the model's close() through the
			// listener below.
			appFrame.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

			// Closing the window is left to the model.
			//
			appFrame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent evt) {
					getBase().close();
				}
			});
			// Centring uses the current frame size, so it has to follow the bounds set during
			// building. For example, 1536x864 on 1920x1080 lands at (192, 108).
			centerFrame(appFrame);
			appFrame.setVisible(true);

			// Notify any model that opened...
			//
			getBase().postOpen(this);
		}
	}

	@Override
	public Object visit(final VisitableUi visitable, final Object arg) throws Exception {
		if (isTop()) {
			String laf = ensure(visitable.getLookandfeel());
			// Ensure either a default (none specified) or lookandfeel specified class.
			//
			if (null != laf) {
				// The short names map to full class names. Any other value is passed on as a class
				// name unchanged.
				switch (laf) {
				case "Mac":
					laf = "com.sun.java.swing.plaf.mac.MacLookAndFeel";
					break;
				case "Metal":
					laf = "javax.swing.plaf.metal.MetalLookAndFeel";
					break;
				case "Motif":
					laf = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
					break;
				case "Windows":
					laf = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
					break;
				}
			}
			if (laf != null) {
				setLookAndFeel(laf);
			}
			// For popups...
			//
			javax.swing.PopupFactory.setSharedInstance(new javax.swing.PopupFactory());
		}
		super.visit(visitable, null);
		return null;
	}

	@Override
	public Object visit(final VisitableAction visitable, final Object data) throws Exception {
		// Both stay null when no args are given, which means a no-argument method is looked up.
		Class<?>[] ptypes = null;
		Object[] args = null;

		Action action = null;
		String name;
		if (null != (name = ensure(visitable.getMethod()))) {
			String argsText;
			if (null != (argsText = ensure(visitable.getArgs()))) {
				// Split the comma-separated arguments into a list of strings. An
				// empty entry (leading, repeated or trailing comma) becomes an
				// empty string, so remember whether the last token seen was an
				// argument or a comma.
				//
				final String delimiter = ",";
				// Split on commas, keeping the commas as tokens. A comma seen while "argSeen" is
				// false marks an empty entry. For example "a,,b" gives [a, "", b], ",a" gives ["",
				// a] and "a," gives [a, ""].
				boolean argSeen = false;
				StringTokenizer st = new StringTokenizer(argsText, delimiter, true);
				List<String> argList = new ArrayList<String>();
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					if (delimiter.equals(token)) {
						if (!argSeen) {
							argList.add("");
							continue;
						}
						argSeen = false;
					} else {
						// Ensure trimmed and consider as entered...
						//
						String arg = ensure(token);
						argList.add(arg);
						argSeen = true;
					}
				}
				// A trailing comma, or a string with no argument at all, still yields one final
				// empty entry.
				if (!argSeen) {
					argList.add("");
				}
				int count = argList.size();
				ptypes = new Class<?>[count];
				// A simple approach is to assume only string types are ever
				// used in action method arguments. Then arguments can be passed
				// through as they are. Keep an eye on this...
				//
				Arrays.fill(ptypes, String.class);
				args = argList.toArray(String[]::new);
			}

			// Parameter types for the event form: ActionEvent first, then the string arguments.
			Class<?>[] ptypesWithEvent = new Class<?>[1 + (ptypes == null ? 0 : ptypes.length)];
			ptypesWithEvent[0] = java.awt.event.ActionEvent.class;

			Object[] argv = new Object[1 + (args == null ? 0 : args.length)];

			if (ptypes != null)
				System.arraycopy(ptypes, 0, ptypesWithEvent, 1, ptypes.length);

			if (args != null)
				System.arraycopy(args, 0, argv, 1, args.length);

			// The action method is looked up on the model's class hierarchy,
			// first with the string arguments only and then with a leading
			// ActionEvent argument.
			//
			Object base = getBase();
			java.lang.reflect.Method method = null;
			for (Class<?> clz = base.getClass(); clz != null; clz = clz.getSuperclass()) {
				try {
					// A null ptypes is treated as an empty array, so with no args only a
					// no-argument method matches. Declared methods of any visibility are searched
					// from the model's own class upwards, and the first match wins.
					method = clz.getDeclaredMethod(name, ptypes);
				} catch (NoSuchMethodException exc) {
					logIgnoredException(exc);
				}
				if (method != null) {
					break;
				}
			}
			// Only if no string-only method exists, retry with ActionEvent as the leading
			// parameter. On success ptypes and args switch to the event form, which is how "eventForm"
			// below recognises it.
			if (method == null) {
				for (Class<?> clz = base.getClass(); clz != null; clz = clz.getSuperclass()) {
					try {
						method = clz.getDeclaredMethod(name, ptypesWithEvent);
						ptypes = ptypesWithEvent;
						args = argv;
					} catch (NoSuchMethodException exc) {
						logIgnoredException(exc);
					}
					if (method != null) {
						break;
					}
				}
			}
			if (method != null) {
				// Declared methods of any visibility are accepted above, so they are made callable.
				method.setAccessible(true);
				java.lang.reflect.Method actionMethod = method;
				Object[] actionArgs = args;
				// True only for the event form. The same argv array is reused for every call, and
				// slot 0 is overwritten with the current event just before invoking.
				boolean eventForm = args == argv;
				action = new AbstractAction() {

					private static final long serialVersionUID = 1L;

					@Override
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						Object source = evt.getSource();
						// A CtrlMenuItem carries its own key-based state which is
						// passed on to the model for the duration of the call.
						//
						try {
							if (source instanceof CtrlMenuItem) {
								CtrlMenuItem cmi = (CtrlMenuItem) source;
								// The model sees the item's control and double-click state only
								// during this call. The finally block resets both to false even
								// when the method fails.
								getBase().setControlDown(cmi.isControlDown());
								getBase().setDoubleClick(cmi.isDoubleClick());
							}
							if (eventForm) {
								actionArgs[0] = evt;
							}
							actionMethod.invoke(base, actionArgs);
						} catch (Exception exc) {
							LOGGER.trace("Action runtime failure", exc);
							// actionPerformed cannot throw checked exceptions, so any invocation
							// failure is rethrown unchecked after tracing.
							throw new UndeclaredThrowableException(exc);
						} finally {
							getBase().setControlDown(false);
							getBase().setDoubleClick(false);
						}
					}
				};
			} else {
				LOGGER.warn("Missing action method '{}' - ignored.", name);
			}
		} else if (null != (name = ensure(visitable.getClazz()))) {
			try {
				// The class needs a public no-argument constructor. Only a missing class is
				// tolerated. Other reflective or cast failures propagate out of visit and end as a
				// BuildException in buildUI.
				action = (Action) getClass().getClassLoader().loadClass(name).getConstructor().newInstance();
			} catch (ClassNotFoundException exc) {
				LOGGER.warn("Missing action class '" + name + "' - ignored.", exc);
			}
		}
		if (null != action) {
			addAction(ensure(visitable.getName()), action);
		}
		return null;
	}

	@Override
	public Object visit(final VisitableView visitable, final Object arg) throws Exception {
		JPanel panel = null;
		// --- Name.
		String name = ensure(visitable.getName());
		// If top level then we must ensure that the name argument matches the
		// named view or we'll skip building the UI...
		//
		if (!isTop() || getName().equals(name)) {
			// --- Constraints.
			Object constraints = this.visit((VisitableConstraints) visitable.getConstraints(), null);
			// --- Layout.
			LayoutType layout = visitable.getLayout();
			if (null == layout) {
				panel = new JPanel();
			} else {
				LayoutManager manager = (LayoutManager) this.visit((VisitableLayout) layout, arg);
				panel = new JPanel(manager);
			}
			if (null != name) {
				addWidget(name, panel);
			}
			// --- --- --- --- Top-level: These visits should be top-level as
			// in enclosing the recursive build behind this 'if' block.
			if (isTop()) {
				JFrame frame = buildOrGetAppFrame();
				frame.setContentPane(panel);
				// --- Title.
				String title = ensure(visitable.getTitle());
				if (null != title) {
					frame.setTitle(title);
				}
				// --- Dimensions (Width and Height).
				int width = -1, height = -1;
				// If width fails to parse, height is never parsed and stays -1. A missing value
				// (null) also throws NumberFormatException, so either way the defaults below
				// apply.
				try {
					width = Integer.parseInt(ensure(visitable.getWidth()));
					height = Integer.parseInt(ensure(visitable.getHeight()));
				} catch (NumberFormatException exc) {
					logIgnoredException(exc);
				}
				Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
				// Negative or larger-than-screen sizes fall back to four fifths of the screen. For
				// example, a 1920x1080 screen gives 1536x864.
				if (0 > width || width > screen.width) {
					width = getDefaultMonitorWidth();
				}
				if (0 > height || height > screen.height) {
					height = getDefaultMonitorHeight();
				}
				// Placed at the origin for now. open() recentres the frame using this size.
				frame.setBounds(0, 0, width, height);
				// --- Resizable.
				boolean resize = Boolean.parseBoolean(ensure(visitable.getResizable()));
				frame.setResizable(resize);
				// --- Icon.
				ImageIcon icon = createImageIcon(ensure(visitable.getIcon()));
				if (null != icon) {
					frame.setIconImage(icon.getImage());
				}
				// --- Menubar.
				//
				MenubarType menubar = visitable.getMenubar();
				if (menubar instanceof VisitableMenubar) {
					frame.setJMenuBar((JMenuBar) this.visit((VisitableMenubar) menubar, null));
				}
				// Register the frame under the view name as well.
				//
				addWidget(name, frame);
			}
			// --- --- --- --- Not top-level.
			//
			else {
				if (arg instanceof Container) {
					addLayoutComponent((Container) arg, panel, constraints);
				}
			}
			// Children are visited with top cleared so that nested views are embedded in this
			// panel instead of taking over the frame. The previous value is restored afterwards.
			boolean wasTop = isTop();
			setTop(false);
			super.visit(visitable, panel);
			setTop(wasTop);
		}
		return panel;
	}

	@Override
	public Object visit(final VisitableLayout visitable, final Object data) {
		// Hard-coded for now.
		//
		return new BorderLayout();
	}

	@Override
	public Object visit(final VisitableMenubar visitable, final Object data) throws Exception {
		JMenuBar menubar = new JMenuBar();
		String name = ensure(visitable.getName());
		if (null != name) {
			addWidget(name, menubar);
		}
		super.visit(visitable, menubar);
		return menubar;
	}

	@Override
	public Object visit(final VisitableMenu visitable, final Object data) throws Exception {
		JMenu menu = new JMenu();
		String name = ensure(visitable.getName());
		if (null != name) {
			addWidget(name, menu);
		}
		String text = ensure(visitable.getText());
		if (null != text) {
			menu.setText(text);
		}
		String mnemonic = ensure(visitable.getMnemonic());
		if (null != mnemonic) {
			// Only the first character is used as the mnemonic.
			menu.setMnemonic(mnemonic.charAt(0));
		}
		// --- Accelerator
		//
		String accel = ensure(visitable.getAccelerator());
		if (null != accel) {
			KeyStroke ks = javax.swing.KeyStroke.getKeyStroke(accel);
			if (null != ks) {
				// A JMenu rejects setAccelerator, so the keystroke opens the menu as its mnemonic does.
				menu.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "selectMenu");
			}
		}
		super.visit(visitable, menu);
		// Submenus get an icon but menus on the bar do not. The parent is returned rather than the
		// new menu.
		if (data instanceof JMenuBar) {
			((JMenuBar) data).add(menu);
		} else if (data instanceof JMenu) {
			// --- Icon.
			//
			setMenuItemIcon(menu, ensure(visitable.getIcon()));
			((JMenu) data).add(menu);
		}
		return data;
	}

	@Override
	public Object visit(final VisitableItem visitable, final Object data) throws Exception {
		// Model another type if required...
		//
		final CtrlMenuItem menuItem;
		menuItem = new CtrlMenuItem();
		String name = ensure(visitable.getName());
		if (null != name) {
			addWidget(name, menuItem);
		}
		setMenuItemAction(menuItem, ensure(visitable.getAction()));
		// --- Icon.
		//
		setMenuItemIcon(menuItem, ensure(visitable.getIcon()));
		// --- Text.
		String text = ensure(visitable.getText());
		if (null != text) {
			menuItem.setText(text);
		}
		// --- Mnemonic.
		String mnemonic = ensure(visitable.getMnemonic());
		if (null != mnemonic) {
			menuItem.setMnemonic(mnemonic.charAt(0));
		}
		// --- Accelerator.
		String accel = ensure(visitable.getAccelerator());
		if (null != accel) {
			KeyStroke ks = KeyStroke.getKeyStroke(accel);
			if (null != ks) {
				menuItem.setAccelerator(ks);
			}
		}
		if (data instanceof JMenu) {
			((JMenu) data).add(menuItem);
		}
		return null;
	}

	@Override
	public Object visit(final VisitableToolbar visitable, final Object data) throws Exception {
		if (data instanceof Container) {
			JToolBar toolbar = new JToolBar();
			String name = ensure(visitable.getName());
			if (null != name) {
				addWidget(name, toolbar);
			}
			toolbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
			toolbar.setFloatable(false);
			// TODO: Ensure is removed on destroy?
			toolbar.addPropertyChangeListener((evt) -> {
				javax.swing.JToolBar tb2 = (javax.swing.JToolBar) evt.getSource();
				java.awt.Component[] comp = tb2.getComponents();
				for (java.awt.Component element : comp) {
					if (element instanceof javax.swing.JSeparator) {
						javax.swing.JSeparator jsep = (javax.swing.JSeparator) element;
						if (tb2.getOrientation() == javax.swing.JToolBar.HORIZONTAL) {
							// Change to vertical separator...
							jsep.setOrientation(javax.swing.SwingConstants.VERTICAL);
							java.awt.Dimension dim = new java.awt.Dimension(2, tb2.getPreferredSize().width);
							jsep.setMaximumSize(dim);
						} else {
							// Change to horizontal separator...
							jsep.setOrientation(javax.swing.SwingConstants.HORIZONTAL);
							java.awt.Dimension dim = new java.awt.Dimension(tb2.getPreferredSize().height, 2);
							jsep.setMaximumSize(dim);
						}
					}
				}
			});
			// --- Constraints.
			Object constraints = this.visit((VisitableConstraints) visitable.getConstraints(), null);
			// Children are added before the toolbar itself is placed into its parent.
			super.visit(visitable, toolbar);
			addLayoutComponent((Container) data, toolbar, constraints);
		}
		return null;
	}

	@Override
	public Object visit(final VisitableDesktop visitable, final Object data) throws Exception {
		if (data instanceof Container) {
			// Use managed one...
			//
			JDesktopPane desktop = new ManagedDesktopPane();
			// Outline drag moves only a frame outline while an internal frame is dragged.
			desktop.setDragMode(javax.swing.JDesktopPane.OUTLINE_DRAG_MODE);
			String name = ensure(visitable.getName());
			if (null != name) {
				addWidget(name, desktop);
			}
			String background = ensure(visitable.getBackground());
			Color color = colorForName(background);
			if (null != color) {
				desktop.setBackground(color);
			}
			// --- Constraints.
			Object constraints = this.visit((VisitableConstraints) visitable.getConstraints(), null);
			// The desktop is wrapped in a bordered panel.
			//
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(desktop, BorderLayout.CENTER);
			panel.setBorder(BorderFactory.createLoweredBevelBorder());
			addLayoutComponent((Container) data, panel, constraints);
		}
		return null;
	}

	@Override
	public Object visit(final VisitableBlip visitable, final Object data) throws Exception {
		if (data instanceof Container) {
			Blip blip = new Blip();
			// Blips have a fixed 16x16 preferred size.
			blip.setPreferredSize(new java.awt.Dimension(16, 16));
			blip.setOpaque(true);
			String name = ensure(visitable.getName());
			if (null != name) {
				addWidget(name, blip);
			}
			String tooltip = ensure(visitable.getTooltip());
			if (null != tooltip) {
				blip.setToolTipText(tooltip);
			}
			String foreground = ensure(visitable.getForeground());
			Color color = colorForName(foreground);
			if (null == color) {
				// Probably better to set a color via the model and allow this
				// behaviour to go...
				//
				color = new Color(0x99, 0x99, 0xCC);
			}
			blip.setForeground(color);
			// --- Constraints.
			Object constraints = this.visit((VisitableConstraints) visitable.getConstraints(), null);
			addLayoutComponent((Container) data, blip, constraints);
		}
		return null;
	}

	@Override
	public Object visit(final VisitableButton visitable, final Object data) throws Exception {
		if (data instanceof Container) {
			String val;
			JButton button = new JButton();
			// Flat button whose border is only painted while rolled over.
			//
			button.setFocusPainted(false);

			button.setBorderPainted(false);
			button.setContentAreaFilled(false);
			button.setMargin(new java.awt.Insets(0, 0, 0, 0));

			button.setRolloverEnabled(true);
			// The border is painted only while the pointer is over the button.
			button.addChangeListener(ce -> {
				JButton but = (JButton) ce.getSource();
				but.setBorderPainted(but.getModel().isRollover());
			});
			String name = ensure(visitable.getName());
			if (null != name) {
				addWidget(name, button);
			}
			Action action = getAction(ensure(visitable.getAction()));
			if (null != action) {
				button.setAction(action);
			} else {
				// A button whose action is not registered stays visible but disabled.
				button.setEnabled(false);
			}
			// --- Icon.
			if (null != (val = ensure(visitable.getIcon()))) {
				button.setIcon(createImageIcon(val));
			}
			// --- Rollover-Icon.
			//
			if (null != (val = ensure(visitable.getRolloverIcon()))) {
				ImageIcon icon = createImageIcon(val);
				// The same icon serves for both the pressed and the rollover state.
				button.setPressedIcon(icon);
				button.setRolloverIcon(icon);
			}
			// --- Text.
			if (null != (val = ensure(visitable.getText()))) {
				button.setText(val);
				button.setHorizontalTextPosition(JButton.RIGHT);
				button.setVerticalTextPosition(JButton.CENTER);
			}
			// --- Tooltip.
			if (null != (val = ensure(visitable.getTooltip()))) {
				button.setToolTipText(val);
			}
			// --- Constraints.
			Object constraints = this.visit((VisitableConstraints) visitable.getConstraints(), null);
			addLayoutComponent((Container) data, button, constraints);
		}
		return null;
	}

	@Override
	public Object visit(final VisitableLabel visitable, final Object data) throws Exception {
		if (data instanceof Container) {
			String val;
			JLabel label = new JLabel();
			String name = ensure(visitable.getName());
			if (null != name) {
				addWidget(name, label);
			}
			if (null != (val = ensure(visitable.getText()))) {
				label.setText(val);
			}
			if (null != (val = ensure(visitable.getIcon()))) {
				label.setIcon(createImageIcon(val));
			}
			// --- Constraints.
			Object constraints = this.visit((VisitableConstraints) visitable.getConstraints(), null);
			// A label inside a menu is restyled to match the surrounding items.
			if (data instanceof JMenu) {
				alterStyleToMenuLabel(label);
			}
			addLayoutComponent((Container) data, label, constraints);
		}
		return null;
	}

	/*
	 * Styles a label placed in a menu so that it matches the menu items.
	 */
	private static void alterStyleToMenuLabel(javax.swing.JLabel label) {
		final java.awt.Dimension standardMenuItemSize = new javax.swing.JMenuItem().getPreferredSize();
		java.awt.Dimension labelSize = label.getPreferredSize();
		// Half the height gap, rounded up and never negative. For example, item height 21 and
		// label height 16 give 3, i.e. a border of 3 top and bottom, 1 left and 0 right.
		int padPixels = Math.max(0, (int) Math.ceil((standardMenuItemSize.height - labelSize.height) / 2.0));
		// A plain menu supplies the default font and background.
		//
		JMenu dummyMenuForDefaultStyle = new JMenu();
		label.setOpaque(true);
		label.setFont(dummyMenuForDefaultStyle.getFont());
		label.setBackground(dummyMenuForDefaultStyle.getBackground());
		label.setBorder(BorderFactory.createEmptyBorder(padPixels, padPixels / 2, padPixels, 0));
	}

	@Override
	public Object visit(final VisitableSeparator visitable, final Object data) throws Exception {
		Component separator = null;
		if (data instanceof JToolBar) {
			JToolBar toolbar = (JToolBar) data;
			toolbar.addSeparator();
		} else if (data instanceof JMenu) {
			JMenu menu = (JMenu) data;
			menu.addSeparator();
			// addSeparator() gives no reference back, so the separator just added is fetched as
			// the last component so that it can be named. Toolbar separators stay unnamed.
			separator = menu.getMenuComponent(menu.getMenuComponentCount() - 1);
		} else if (data instanceof JPopupMenu) {
			JPopupMenu menu = (JPopupMenu) data;
			menu.addSeparator();
			separator = menu.getComponent(menu.getComponentCount() - 1);
		} else if (data instanceof Container) {
			separator = new JSeparator();
			((Container) data).add(separator);
		}
		if (null != separator) {
			String name = ensure(visitable.getName());
			if (null != name) {
				addWidget(name, separator);
			}
		}
		return null;
	}

	/**
	 * Returns the {@link BorderLayout} constraint string for the region; the
	 * center is the default.
	 */
	@Override
	public Object visit(final VisitableBorder visitable, final Object data) throws Exception {
		// Matching is case-sensitive. A null or unknown region gives CENTER.
		String region = visitable.getRegion();
		if ("East".equals(region)) {
			return BorderLayout.EAST;
		} else if ("North".equals(region)) {
			return BorderLayout.NORTH;
		} else if ("South".equals(region)) {
			return BorderLayout.SOUTH;
		} else if ("West".equals(region)) {
			return BorderLayout.WEST;
		}
		return BorderLayout.CENTER;
	}

	/**
	 * Helper method for adding component to a container.
	 *
	 * @param container
	 * The container to be added-to.
	 * @param component
	 * The component to be added.
	 * @param constraints
	 * The optional constraints when adding.
	 */
	protected static void addLayoutComponent(Container container, Component component, Object constraints) {
		// Null constraints use the container's default add.
		if (constraints != null) {
			container.add(component, constraints);
		} else {
			container.add(component);
		}
	}

	private static Color colorForName(String name) {
		if (name == null) {
			return null;
		}
		// Names match regardless of case. Unknown names give null, so the caller keeps its own
		// default.
		switch (name.toLowerCase()) {
		case "black":
			return Color.black;
		case "blue":
			return Color.blue;
		case "cyan":
			return Color.cyan;
		case "darkgray":
			return Color.darkGray;
		case "gray":
			return Color.gray;
		case "green":
			return Color.green;
		case "lightgray":
			return Color.lightGray;
		case "magenta":
			return Color.magenta;
		case "orange":
			return Color.orange;
		case "pink":
			return Color.pink;
		case "red":
			return Color.red;
		case "white":
			return Color.white;
		case "yellow":
			return Color.yellow;
		}
		return null;
	}

	/**
	 * Whether the named look-and-feel class can be loaded and is supported.
	 */
	protected boolean isAvailableLookAndFeel(final String laf) {
		try {
			// The look-and-feel is instantiated only to ask whether it is supported. Loading
			// failures are logged and reported as false.
			Class<?> lafClass = getClass().getClassLoader().loadClass(laf);
			LookAndFeel newLAF = (LookAndFeel) lafClass.getConstructor().newInstance();
			return newLAF.isSupportedLookAndFeel();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | InvocationTargetException
				| NoSuchMethodException exc) {
			LOGGER.warn("", exc);
			return false;
		}
	}

	/**
	 * Helper method for setting the UI look-and-feel.
	 */
	public static void setLookAndFeel(String laf) {
		try {
			// On failure the current look-and-feel stays in place.
			javax.swing.UIManager.setLookAndFeel(laf);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
				| UnsupportedLookAndFeelException exc) {
			// Can safely ignore here.
			logIgnoredException(exc);
		}
	}

	public static void updateLookAndFeel(String laf, Component component) {
		try {
			javax.swing.UIManager.setLookAndFeel(laf);
			// The component tree is refreshed only after the look-and-feel was set.
			javax.swing.SwingUtilities.updateComponentTreeUI(component);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
				| UnsupportedLookAndFeelException exc) {
			// Can safely ignore here.
			logIgnoredException(exc);
		}
	}

	/**
	 * Helper method for setting the menu item action.
	 */
	protected void setMenuItemAction(JMenuItem menuItem, String actionName) {
		Action action = getAction(actionName);
		if (null != action) {
			menuItem.setAction(action);
		} else {
			// Items with no registered action are shown disabled.
			menuItem.setEnabled(false);
		}
	}

	/**
	 * Helper method for setting the menu item icon.
	 */
	protected void setMenuItemIcon(JMenuItem menuItem, String icon) {
		menuItem.setIcon(createImageIcon(icon));
	}

	/**
	 * Add the named widget.
	 *
	 * @param name
	 *            The name of the widget.
	 * @param widget
	 *            The widget.
	 */
	void addWidget(String name, Component widget) {
		widgets.put(name, widget);
	}

	/**
	 * Get the named widget.
	 *
	 * @param name
	 *            The name of the widget...
	 * @return Reference to the named widget which may be null.
	 */
	@Override
	public Object widgetAt(String name) {
		return widgets.get(name);
	}

	/**
	 * Add the named action.
	 *
	 * @param name
	 *            The name of the action.
	 * @param action
	 *            The action.
	 */
	void addAction(String name, Action action) {
		actions.put(name, action);
	}

	/**
	 * Get the named action.
	 *
	 * @param name
	 *            The name of the action...
	 * @return Reference to the named action which may be null.
	 */
	public Action getAction(String name) {
		// A null name, like an unregistered one, gives null and a warning.
		Action action = (null == name) ? null : actions.get(name);
		if (null == action) {
			LOGGER.warn("Missing action '{}' - ignored.", name);
		}
		return action;
	}

	public static ImageIcon createImageIcon(String path, Class<?> clz) {
		if (null == path) {
			return null;
		}
		java.net.URL url;
		// The path is resolved relative to the given class. A missing resource or a failing load
		// gives null.
		if (null != (url = clz.getResource(path))) {
			try {
				return new ImageIcon(url);
			} catch (Exception exc) {
				logIgnoredException(exc);
				return null;
			}
		}
		return null;
	}

	public ImageIcon createImageIcon(String path) {
		// Icon paths in descriptors resolve relative to the model's class.
		return createImageIcon(path, getBase().getClass());
	}

	/**
	 * For componenets responsible for image display reliably via help options.
	 *
	 * @return Instance as defined.
	 */
	protected ImageIcon getVoidImage() {
		if (voidImage == null) {
			// Loaded once, relative to this builder's class, and cached. It may be null if absent.
			voidImage = createImageIcon("void.gif", getClass());
		}
		return voidImage;
	}

	/**
	 * Helper method for centering a frame on the screen.
	 */
	protected static void centerFrame(JFrame frame) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension comp = frame.getSize();
		frame.setLocation((screen.width - comp.width) / 2, (screen.height - comp.height) / 2);
	}

	protected static int getScreenWidth() {
		try {
			return Toolkit.getDefaultToolkit().getScreenSize().width;
		} catch (Throwable thr) {
			LOGGER.debug("", thr);
			// Safe default presumed for all.
			//
			return 800;
		}
	}

	protected static int getScreenHeight() {
		try {
			return Toolkit.getDefaultToolkit().getScreenSize().height;
		} catch (Throwable thr) {
			LOGGER.debug("", thr);
			// Safe default presumed for all.
			//
			return 600;
		}
	}

	/**
	 * Ideally, this should reside in the descriptor and be accessed from the
	 * builder after a buildUI call...
	 *
	 * @return The default width of the UI (in pixels) suitable for the capabilities of this builder.
	 */
	protected static int getDefaultMonitorWidth() {
		// Integer maths; for example, an 800-pixel fallback width gives 640.
		return 4 * getScreenWidth() / 5;
	}

	/**
	 * Ideally, this should reside in the descriptor and be accessed from the
	 * builder after a buildUI call...
	 *
	 * @return The default height of the UI (in pixels) suitable for the
	 * capabilities of this builder.
	 */
	protected static int getDefaultMonitorHeight() {
		// For example, a 600-pixel fallback height gives 480.
		return 4 * getScreenHeight() / 5;
	}

}
