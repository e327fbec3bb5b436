package alriren.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class WindowsListManagerTest {

    private final JDesktopPane desktop = new JDesktopPane();
    private final JMenu menu = new JMenu("Fenster");
    private final List<JInternalFrame> frames = new ArrayList<>();
    private WindowsListManager manager;

    /** Opens frames F0..F(n-1) on a desktop whose window menu already holds "Anordnen...". */
    private void open(int n) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            menu.add(new JMenuItem("Anordnen..."));
            manager = new WindowsListManager(desktop, menu).init();
            for (int i = 0; i < n; i++) {
                JInternalFrame frame = new JInternalFrame("F" + i, true, true);
                desktop.add(frame);
                frame.setVisible(true);
                frames.add(frame);
            }
        });
        SwingUtilities.invokeAndWait(() -> {});
    }

    private void close(int... indexes) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (int i : indexes) {
                try {
                    frames.get(i).setClosed(true);
                } catch (java.beans.PropertyVetoException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        SwingUtilities.invokeAndWait(() -> {});
    }

    private List<String> entries() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) instanceof JCheckBoxMenuItem) {
                titles.add(menu.getItem(i).getText());
            }
        }
        return titles;
    }

    private boolean hasMoreWindowsItem() {
        for (int i = 0; i < menu.getItemCount(); i++) {
            if ("Weitere Fenster...".equals(menu.getItem(i).getText())) {
                return true;
            }
        }
        return false;
    }

    @Test
    void listsFramesOfDesktopBelowExistingItems() throws Exception {
        open(3);
        assertEquals("Anordnen...", menu.getItem(0).getText());
        assertEquals(List.of("F2", "F1", "F0"), entries());

        close(1);
        assertEquals(List.of("F2", "F0"), entries());
    }

    @Test
    void overflowKeepsEveryFrameReachable() throws Exception {
        open(12);
        assertEquals(10, entries().size());
        assertTrue(hasMoreWindowsItem());

        // Back at ten frames, all of them are listed in the menu itself.
        close(0, 1);
        assertEquals(List.of("F11", "F10", "F9", "F8", "F7", "F6", "F5", "F4", "F3", "F2"), entries());
        assertFalse(hasMoreWindowsItem());
    }

    @Test
    void cancelledMoreWindowsDialogChoosesNoFrame() throws Exception {
        JFrame window = new JFrame();
        window.add(desktop);
        open(2);
        JInternalFrame[] chosen = {frames.get(0)};
        SwingUtilities.invokeAndWait(() -> {
            answer("Abbrechen");
            chosen[0] = manager.moreWindowsDialog();
        });
        window.dispose();
        assertNull(chosen[0]);
    }

    /** Once the dialog shows, selects its first row and clicks the button of that text. */
    private static void answer(String buttonText) {
        SwingUtilities.invokeLater(() -> {
            for (Window shown : Window.getWindows()) {
                if (shown instanceof JDialog && shown.isShowing()) {
                    find((JDialog) shown, JList.class, null).setSelectedIndex(0);
                    find((JDialog) shown, JButton.class, buttonText).doClick();
                    return;
                }
            }
            answer(buttonText);
        });
    }

    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((JButton) child).getText()))) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
