/*
 * Stacks the container's visible components in one column with a 5-pixel gap above, below and
 * between them. The two size methods share layoutSize, which sums the heights, and layoutContainer
 * places each component at its preferred height, stretched to the container's inner width.
 */
package xcnf.core.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible components out top to bottom at their preferred heights, each as wide as the
 * container.
 */
public class VerticalFlowLayout implements LayoutManager {

	private static final int GAP = 5;

	@Override
	public void addLayoutComponent(String name, Component component) {
	}

	@Override
	public void removeLayoutComponent(Component component) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	private static Dimension layoutSize(Container parent, boolean preferred) {
		// Holds the AWT tree lock so the component list and sizes can't change while they are
		// measured.
		synchronized (parent.getTreeLock()) {
			int width = 0;
			// Starts with the top gap; each visible component adds its height plus the gap below
			// it. Example: heights 20 and 30, no insets, give 5 + 25 + 35 = 65.
			int height = GAP;
			for (Component component : parent.getComponents()) {
				if (component.isVisible()) {
					Dimension size = preferred ? component.getPreferredSize() : component.getMinimumSize();
					width = Math.max(width, size.width);
					height += size.height + GAP;
				}
			}
			Insets insets = parent.getInsets();
			return new Dimension(width + 2 * GAP + insets.left + insets.right, height + insets.top + insets.bottom);
		}
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int x = insets.left + GAP;
			int y = insets.top + GAP;
			// Uses preferred heights even when the container is smaller than that, so lower
			// components can end up outside it.
			int width = parent.getWidth() - insets.left - insets.right - 2 * GAP;
			for (Component component : parent.getComponents()) {
				if (component.isVisible()) {
					int height = component.getPreferredSize().height;
					component.setBounds(x, y, width, height);
					y += height + GAP;
				}
			}
		}
	}

}
