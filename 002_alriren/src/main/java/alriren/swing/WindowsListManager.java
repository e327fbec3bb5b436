/*
 * Keeps a Swing menu in step with the internal frames of a desktop pane and lays those frames out
 * on request. After init, each internal frame added to the desktop gets a checkbox menu entry and
 * listeners that keep the entry's text and icon current, add or drop the entry as the frame is
 * shown, hidden or closed, and keep recent ordered by last activation. Up to ten entries sit in
 * the menu itself, inserted where the menu's own items ended when the manager was built; later
 * ones are reached through an overflow item that opens a frame picker. doArrange lets the user
 * choose a layout in a modal dialog, then sizes every frame in recent to that layout.
 */
package alriren.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WindowsListManager {
    /**
     * Used only to record property vetoes that are deliberately swallowed.
     */
    private final transient Logger logger = LoggerFactory.getLogger(getClass());
    
    /**
     * Layout modes for doArrange; NONE changes no bounds beyond restoring maximized frames.
     */
    public enum Oriantation {
        NONE,
        SUBDEVIDED,
        HORIZONTAL,
        VERTICAL,
        OVERLAPED
    }

    private static final int MAX_MENU_ENTRIES = 10;
    /**
     * Step applied to both x and y per frame in the cascading layout.
     */
    private static final int X_OFFSET = 20, Y_OFFSET = X_OFFSET;
    private final JDesktopPane desktop;
    final JMenu menu;
    /**
     * Count of the menu's own items at construction, so entries are inserted right after them and
     * the newest entry ends up on top of the older ones.
     */
    private final int offset;
    /**
     * Every registered internal frame that has not been closed; the boolean result of add is what
     * stops a frame from being registered twice.
     */
    final Set<Component> windows = new HashSet<>(23);
    /**
     * Frames that are shown and not iconified, with the most recently activated last; arrange lays
     * them out in this order.
     */
    final List<JInternalFrame> recent = new ArrayList<JInternalFrame>();
    /**
     * Entries of all shown frames in the order they were added, including those past the limit
     * that are not in the menu.
     */
    private final List<JCheckBoxMenuItem> menuEntries = new LinkedList<JCheckBoxMenuItem>();
    /**
     * True while the overflow item is the last component of the menu.
     */
    private boolean moreWindows;
    /**
     * Current layout mode, changed only by the OK button of the arrange dialog.
     */
    Oriantation arrangement = Oriantation.SUBDEVIDED;  

    /**
     * The menu must already hold its fixed items here, since their count becomes the insertion
     * index.
     */
    public WindowsListManager(final JDesktopPane desktop, final JMenu menu) {
        this.desktop = desktop;
        this.menu = menu;
        offset = this.menu.getMenuComponentCount();
    }

    /**
     * Only frames added to the desktop after this call are tracked. A second call adds a second
     * listener, but windows.add then fails for it, so no frame gets two entries. Returns this for
     * chaining.
     */
    public WindowsListManager init() {
        desktop.addContainerListener(new ContainerAdapter() {
            @Override
            public void componentAdded(final ContainerEvent e) {
                final Component c = e.getChild();
                // A frame removed and re-added without being closed is skipped here and keeps its
                // first entry and listeners.
                if (c instanceof JInternalFrame && windows.add(c)) {
                    final JInternalFrame iframe = (JInternalFrame) c;
                    final JCheckBoxMenuItem listCheckboxEntry = new JCheckBoxMenuItem();
                    final String name = iframe.getTitle();
                    final Icon icon = iframe.getFrameIcon();
                    // Name and icon are copied once here; the property listener below updates them
                    // when the frame changes.
                    listCheckboxEntry.setAction(new AbstractAction(name, icon) {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public void actionPerformed(ActionEvent ae) {
                            try {
                                // Deiconify before selecting, then show hidden frames; a veto
                                // skips the rest of the block, but toFront still runs.
                                iframe.setIcon(false);
                                iframe.setSelected(true);
                                iframe.setVisible(true);
                                listCheckboxEntry.setState(true);
                            } catch (PropertyVetoException ex) {
                                handleIgnoredException(ex);
                            }
                            iframe.toFront();
                        }
                    });
                    final PropertyChangeListener propListener = (PropertyChangeEvent evt) -> {
                        final String propName = evt.getPropertyName();
                        // "title" and "frameIcon" are the bound property names JInternalFrame
                        // fires for its title and icon.
                        if ("title".equals(propName))
                            listCheckboxEntry.getAction().putValue(
                                    Action.NAME, iframe.getTitle());
                        if ("frameIcon".equals(propName))
                            listCheckboxEntry.getAction().putValue(
                                    Action.SMALL_ICON, iframe.getFrameIcon());
                    };
                    // Hiding takes the frame out of both the menu and recent; showing puts it
                    // back, and the contains checks stop duplicates when a frame is shown while
                    // already tracked.
                    final ComponentListener compListener = new ComponentAdapter() {
                        @Override
                        public void componentHidden(final ComponentEvent e) {
                            final JInternalFrame iframe = (JInternalFrame) e
                                    .getComponent();
                            removeFromMenu(listCheckboxEntry);
                            recent.remove(iframe);
                        }

                        @Override
                        public void componentShown(final ComponentEvent e) {
                            final JInternalFrame iframe = (JInternalFrame) e
                                    .getComponent();
                            if (!recent.contains(iframe)) {
                                recent.add(iframe);
                            }
                            if (!menuEntries.contains(listCheckboxEntry)) {
                                addToMenu(listCheckboxEntry);
                            }
                        }
                    };
                    iframe.addPropertyChangeListener(propListener);
                    iframe.addComponentListener(compListener);
                    iframe.addInternalFrameListener(new InternalFrameAdapter(){
                        @Override
                        public void internalFrameOpened(final InternalFrameEvent e) {
                            final JInternalFrame iframe = e.getInternalFrame();
                          if (!recent.contains(iframe))
                            recent.add(iframe);
                        } 
                        
                        @Override
                        public void internalFrameClosed(InternalFrameEvent e) {
                            final JInternalFrame iframe = e.getInternalFrame();
                          windows.remove(iframe);
                          removeFromMenu(listCheckboxEntry);
                          recent.remove(e.getInternalFrame());
                          iframe.removeInternalFrameListener(this);
                          iframe.removeComponentListener(compListener);
                          iframe.removePropertyChangeListener(propListener);
                        }
                        
                        @Override
                        public void internalFrameActivated(final InternalFrameEvent e) {
                            listCheckboxEntry.setState(true);
                            final JInternalFrame iframe = e.getInternalFrame();
                          recent.remove(iframe);
                          recent.add(iframe);
                        }
                        
                        @Override
                        public void internalFrameDeactivated(final InternalFrameEvent e) {
                            listCheckboxEntry.setState(false);
                        }
                        
                        @Override
                        public void internalFrameIconified(InternalFrameEvent e) {
                          // Iconified frames leave recent, so doArrange does not move them.
                          recent.remove(e.getInternalFrame());
                        }
                        
                        @Override
                        public void internalFrameDeiconified(final InternalFrameEvent e) {
                            final JInternalFrame iframe = e.getInternalFrame();
                          if (!recent.contains(iframe))
                            recent.add(iframe);
                        }
                    });
                    
                    // The entry is added at registration even if the frame is not yet shown;
                    // componentShown later finds it in menuEntries and does not add it again.
                    addToMenu(listCheckboxEntry);
                }
            }
        });
        
        return this;
    }
    
    /**
     * The dialog is modal, so arrange runs only after it closes; cancelling still rearranges,
     * using the unchanged mode. Only frames in recent are moved.
     */
    public void doArrange() {
        arrangeWindowsDialog();
        arrange(recent.toArray(JInternalFrame[]::new));
        desktop.validate();
    }
    
    /**
     * If windows holds more frames than are being arranged (iconified, hidden or never opened
     * ones), 30 pixels are kept free at the bottom of the desktop. Maximized frames are restored
     * first so they take the bounds set below; a vetoed restore is logged and the frame still gets
     * new bounds.
     */
    private void arrange(final JInternalFrame[] iframes) {
        final int W = desktop.getWidth();
        final int iconifying = hasIcon(iframes) ? 30 : 0;
        final int H = desktop.getHeight() - iconifying;
        for (final JInternalFrame ifram : iframes) {
            if (ifram.isMaximum()) {
                try {
                    ifram.setMaximum(false);
                } catch (PropertyVetoException ex) {
                    handleIgnoredException(ex);
                }
            }
        }

        switch(arrangement) {
            case NONE:
                break;
            case VERTICAL:
                vertical(iframes, W, H);
                break;
            case HORIZONTAL:
                horizontal(iframes, W, H);
                break;
            case OVERLAPED:
                overlaped(iframes, W, H);
                break;
            case SUBDEVIDED:
            default:
                subdevided(iframes, W, H);
                break;
        }
    }

    /**
     * One full-height column per frame, left to right. The division remainder stays empty at the
     * right: W=1000 with 3 frames gives width 333 at x=0, 333 and 666. The length check avoids
     * dividing by zero.
     */
    private static void vertical(final JInternalFrame[] iframes, final int W,
            final int H) {
        if (iframes.length > 0) {
            final int start = 0;
            final int singleWidth = W / iframes.length;
            int setWidth = start;
            for (final JInternalFrame iframe : iframes) {
                iframe.setBounds(setWidth, start, singleWidth, H);
                setWidth += singleWidth;
            }
        }
    }

    /**
     * Same as vertical but with full-width rows stacked top to bottom.
     */
    private static void horizontal(final JInternalFrame[] iframes, final int W,
            final int H) {
        if (iframes.length > 0) {
            final int start = 0;
            final int singleHeight = H / iframes.length;
            int setHeight = start;
            for (final JInternalFrame iframe : iframes) {
                iframe.setBounds(start, setHeight, W, singleHeight);
                setHeight += singleHeight;
            }
        }
    }

    /**
     * Every frame is three quarters of the desktop in each direction and is cascaded by 20 pixels
     * until one more step would pass the free space; later frames then share the last position.
     * With W=800 and H=600, frames are 600x450, y has 150 spare, so the first eight land at 0, 20,
     * ..., 140 and the rest stay at 140.
     */
    private static void overlaped(final JInternalFrame[] iframes, final int W,
            final int H) {
        final int start = 0;
        final int endWidth = (W / 4) * 3;
        final int endHeight = (H / 4) * 3;
        int setWidth = start;
        int setHeight = start;
        for (final JInternalFrame ifram : iframes) {
            ifram.setBounds(setWidth, setHeight, endWidth, endHeight);
            if ((setWidth + X_OFFSET) < (W - endWidth) &&
                    (setHeight + Y_OFFSET) < (H - endHeight)) {
                setWidth += X_OFFSET;
                setHeight += Y_OFFSET;
            }
        }
    }

    /**
     * Fills columns top to bottom; the first lessSplits columns hold n/splits frames, the others
     * one more. For n=5: splits=3, lessSplits=1, so column one holds one full-height frame, and
     * when hsc reaches 2 maxsubs becomes 2, giving two half-height frames in each of the last two
     * columns. The hsc != 1 check keeps maxsubs unchanged when n divides evenly and lessSplits is
     * 0. With no frames the loop never runs, so the zero maxsubs is never divided by.
     */
    private static void subdevided(final JInternalFrame[] iframes, final int W,
            final int H) {
        final int start = 0;
        final int splits = getHightSplits(iframes.length);
        final int lessSplits =
                (iframes.length % splits == 0 ? 0 : splits - iframes.length%splits);
        int maxsubs = iframes.length / splits;
        int hsc = 1, subc = 1;
        int setWidth = start;
        int setHeight = start;
        final int singleWidth = W / splits;
        for (final JInternalFrame iframe : iframes) {
            if (hsc == lessSplits + 1 && hsc != 1) {
                maxsubs = iframes.length / splits + 1;
            }
            final int subSingleHeight = H / maxsubs;
            iframe.setBounds(setWidth, setHeight, singleWidth, subSingleHeight);
            subc++;
            setHeight += subSingleHeight;
            if (subc > maxsubs) {
                setHeight = start;
                subc = 1;
                setWidth += singleWidth;
                hsc++;
            }
        }
    }

    /**
     * Column count: n=4 gives 2, n=5 gives 3, n=10 gives 4. For n=0 the square root is NaN, which
     * casts to 0, so the result is 1.
     */
    private static int getHightSplits(final int n) {
        return (int) Math.sqrt(n - 1.0) + 1;
    }

    void addToMenu(final JCheckBoxMenuItem listCheckboxEntry) {
        // The new entry is not yet in menuEntries, which holds no hidden frames, so the first 10
        // shown frames get menu entries. From the 11th frame on, only the "Weitere Fenster..." item is
        // added, once, at the end of the menu. Their entries are still kept in menuEntries.
        if (menuEntries.size() < MAX_MENU_ENTRIES) {
            // Inserting at offset, not appending, keeps the overflow item last and puts the newest
            // entry on top.
            menu.add(listCheckboxEntry, offset);
        } else if (!moreWindows) {
            moreWindows = true;
            menu.add(new JMenuItem(new AbstractAction("Weitere Fenster...") {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(final ActionEvent ae) {
                    // Returns only after the modal dialog is disposed. A null result means no row
                    // was selected or the dialog was cancelled.
                    final JInternalFrame selFrame = moreWindowsDialog();
                    if (selFrame != null) {
                        try {
                            selFrame.setIcon(false);
                            selFrame.setSelected(true);
                            selFrame.setVisible(true);
                        } catch (PropertyVetoException ignored) {
                            handleIgnoredException(ignored);
                        }
                    }
                }
            }));
        }
        // Done in every branch, so the size counts listed and overflow entries together.
        menuEntries.add(listCheckboxEntry);
    }

    void removeFromMenu(final JCheckBoxMenuItem listCheckboxEntry) {
        menu.remove(listCheckboxEntry);
        menuEntries.remove(listCheckboxEntry);
        // Once the count falls back to the limit, the overflow item is dropped. This relies on it
        // being the last menu component. Every entry not yet in the menu is then inserted at offset.
        if (moreWindows && menuEntries.size() == MAX_MENU_ENTRIES) {
            moreWindows = false;
            menu.remove(menu.getMenuComponentCount() - 1);
            // Each missing entry is inserted at offset in list order, so later entries end up
            // above earlier ones.
            for (final JCheckBoxMenuItem listCheckboxEntry2 : menuEntries) {
                if (!menu.isMenuComponent(listCheckboxEntry2)) {
                    menu.add(listCheckboxEntry2, offset);
                }
            }
        }
    }

    /**
     * Shows every frame the desktop reports, hidden and iconified ones included, not just the
     * overflow frames. The desktop must have a JFrame ancestor, as the parent is cast to JFrame.
     */
    JInternalFrame moreWindowsDialog() {
        final Window parent =
                getWindowForComponent(desktop);
        final JDialog dialog =
                new JDialog((JFrame) parent, "Fenster aktivieren", true);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setLocationRelativeTo(desktop);

        final JPanel buttonPanel = new JPanel();
        // Set by OK only, so Abbrechen and closing the dialog select no frame.
        final boolean[] confirmed = {false};
        final JButton okButton = new JButton(new AbstractAction("OK") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent ae) {
                confirmed[0] = true;
                dialog.dispose();
            }
        });
        buttonPanel.add(okButton);
        buttonPanel.add(new JButton(new AbstractAction("Abbrechen") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent ae) {
                dialog.dispose();
            }
        }));

        // Snapshot taken when the dialog opens; frames added while it is up do not appear.
        final JInternalFrame[] iframes = desktop.getAllFrames();
        final JList<JInternalFrame> list = new JList<JInternalFrame>(iframes);
        list.setBackground(Color.LIGHT_GRAY);
        // Shows each frame's icon and title with the list's own selection colours; setOpaque is
        // needed because a JLabel does not paint its background otherwise.
        class LabelCellRenderer extends JLabel implements ListCellRenderer<JInternalFrame> {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(
                    final JList<? extends JInternalFrame> list, final JInternalFrame value, final int index,
                    final boolean isSelected, final boolean cellHasFocus) {
                setIcon(value.getFrameIcon());
                setText(value.getTitle());
                setBackground(isSelected ? list.getSelectionBackground()
                        : list.getBackground());
                setForeground(isSelected ? list.getSelectionForeground()
                        : list.getForeground());
                setOpaque(true);
                return this;
            }
        }
        list.setCellRenderer(new LabelCellRenderer());
        list.setVisibleRowCount(10);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        final JScrollPane scrollPanel = new JScrollPane(list);

        final JPanel listPanel = new JPanel();
        listPanel.add(Box.createRigidArea(new Dimension(3, 0)));
        listPanel.add(scrollPanel);
        listPanel.add(Box.createRigidArea(new Dimension(3, 0)));

        final Container dialogPane = dialog.getContentPane();
        dialogPane.setLayout(new BoxLayout(dialogPane, BoxLayout.Y_AXIS));
        dialogPane.add(Box.createRigidArea(new Dimension(0, 10)));
        dialogPane.add(listPanel);
        dialogPane.add(Box.createRigidArea(new Dimension(0, 10)));
        dialogPane.add(buttonPanel);

        dialog.getRootPane().setDefaultButton(okButton);
        dialog.setModal(true);
        dialog.setResizable(false);
        dialog.pack();
        dialog.setVisible(true);
        // getSelectedValue yields null if OK is pressed with no row selected.
        return confirmed[0] ? list.getSelectedValue() : null;
    }

    private void arrangeWindowsDialog() {
        final ButtonGroup radioButtonGroup = new ButtonGroup();
        final JRadioButton splitedButton = new JRadioButton("Unterteilt");
        final JRadioButton horizontalButton = new JRadioButton("Horizontal");
        final JRadioButton verticalButton = new JRadioButton("Vertikal");
        final JRadioButton overlapedButton = new JRadioButton("Überlappend");
        radioButtonGroup.add(splitedButton);
        radioButtonGroup.add(horizontalButton);
        radioButtonGroup.add(verticalButton);
        radioButtonGroup.add(overlapedButton);
        final JPanel radioPanel = new JPanel(new GridLayout(0, 1));
        radioPanel.add(splitedButton);
        radioPanel.add(horizontalButton);
        radioPanel.add(verticalButton);
        radioPanel.add(overlapedButton);
        // Preselects the button of the current mode; for NONE no button is selected.
        switch (arrangement) {
            case VERTICAL:
                verticalButton.setSelected(true);
                break;
            case HORIZONTAL:
                horizontalButton.setSelected(true);
                break;
            case OVERLAPED:
                overlapedButton.setSelected(true);
                break;
            case SUBDEVIDED:
                splitedButton.setSelected(true);
                break;
            default:
                break;
        }
        // else none

        final Window parent =
                getWindowForComponent(desktop);
        final JDialog dialog =
                new JDialog((JFrame) parent, "Fenster anordnen", true);
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        final JPanel buttonPanel = new JPanel();
        final JButton okButton = new JButton(new AbstractAction("OK") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent ae) {
                // The group lets at most one button be on, so one branch matches; with none on, OK
                // sets NONE. Abbrechen and closing leave arrangement as it was.
                if (splitedButton.isSelected()) {
                    arrangement = Oriantation.SUBDEVIDED;
                } else if (horizontalButton.isSelected()) {
                    arrangement = Oriantation.HORIZONTAL;
                } else if (verticalButton.isSelected()) {
                    arrangement = Oriantation.VERTICAL;
                } else if (overlapedButton.isSelected()) {
                    arrangement = Oriantation.OVERLAPED;
                } else {
                    arrangement = Oriantation.NONE;
                }
                dialog.dispose();
            }
        });
        buttonPanel.add(okButton);
        buttonPanel.add(new JButton(new AbstractAction("Abbrechen") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent ae) {
                dialog.dispose();
            }
        }));

        final Container dialogPane = dialog.getContentPane();
        dialogPane.setLayout(new BoxLayout(dialogPane, BoxLayout.Y_AXIS));
        dialogPane.add(radioPanel);
        dialogPane.add(Box.createRigidArea(new Dimension(0, 5)));
        dialogPane.add(buttonPanel);

        dialog.getRootPane().setDefaultButton(okButton);
        dialog.setModal(true);
        dialog.setResizable(false);
        dialog.pack();
        // Positioned after pack so centring uses the final dialog size.
        dialog.setLocationRelativeTo(desktop);
        dialog.setVisible(true);
    }

    /**
     * Walks up the parent chain to the first JFrame or JDialog; without one the chain ends in null
     * and getParent throws a NullPointerException.
     */
    private static Window getWindowForComponent(
            final Component parentComponent) {
        if (parentComponent instanceof JFrame ||
                parentComponent instanceof JDialog) {
            return (Window) parentComponent;
        }
        return getWindowForComponent(parentComponent.getParent());
    }

    private boolean hasIcon(final JInternalFrame[] iframes) {
        // Compares counts only: true whenever some registered frame is missing from the array, for
        // whatever reason.
        return windows.size() > iframes.length;
    }

    void handleIgnoredException(final Exception ignored) {
        // Logged at trace level, so these are invisible unless trace logging is on.
        logger.trace("ignored exception", ignored);
    }
}
