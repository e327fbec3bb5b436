package alriren.swing.widgets;

import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * A small round indicator painted in the foreground colour.
 */
public class Blip extends JComponent {

    private static final long serialVersionUID = 1L;

    @Override
    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        g.setColor(getForeground());
        g.fillOval(2, 2, getWidth() - 4, getHeight() - 4);
    }

}
