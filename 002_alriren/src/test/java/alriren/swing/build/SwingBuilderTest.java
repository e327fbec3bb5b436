package alriren.swing.build;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JRootPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import alriren.app.ApplicationModel;
import alriren.build.Builder;
import alriren.swing.widgets.CtrlMenuItem;
import alriren.swing.widgets.ManagedDesktopPane;

class SwingBuilderTest {

    public static class Model extends ApplicationModel {
        int greeted;

        @Override
        public URL getUI() {
            return SwingBuilderTest.class.getResource("ui.xml");
        }

        @Override
        public void close() {
        }

        public void greet() {
            greeted++;
        }

        private void hush() {
            greeted--;
        }
    }

    @Test
    void opensDescriptorWindowAndItemCallsModelMethod() throws Exception {
        Model model = new Model();
        model.open();
        Builder builder = model.builder();
        JFrame frame = (JFrame) builder.getAppFrame();
        try {
            assertTrue(frame.isVisible());
            assertEquals("Alriren Probe", frame.getTitle());
            assertEquals(2, frame.getJMenuBar().getMenuCount());
            assertTrue(builder.widgetAt("desktop") instanceof ManagedDesktopPane);
            JLabel status = (JLabel) builder.widgetAt("status");
            assertEquals("Bereit", status.getText());
            assertEquals(BorderLayout.SOUTH,
                    ((BorderLayout) frame.getContentPane().getLayout()).getConstraints(status));

            CtrlMenuItem item = (CtrlMenuItem) builder.widgetAt("greetitem");
            SwingUtilities.invokeAndWait(item::doClick);
            assertEquals(1, model.greeted);

            // A private action method is called too.
            CtrlMenuItem hush = (CtrlMenuItem) builder.widgetAt("hushitem");
            SwingUtilities.invokeAndWait(hush::doClick);
            assertEquals(0, model.greeted);
            // A menu's accelerator opens the menu.
            JRootPane root = frame.getRootPane();
            SwingUtilities.invokeAndWait(() -> root.dispatchEvent(new KeyEvent(root, KeyEvent.KEY_PRESSED,
                    0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_F, KeyEvent.CHAR_UNDEFINED)));
            assertTrue(((JMenu) builder.widgetAt("windowsmenu")).isSelected());
            SwingUtilities.invokeAndWait(MenuSelectionManager.defaultManager()::clearSelectedPath);
        } finally {
            frame.dispose();
        }
    }

}
