package xcnf.core.util;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.SwingUtilities;

/**
 * Small helpers for Swing components.
 */
public final class Utilities {

	private Utilities() {
	}

	/** The frame holding the component, or null when it is in none. */
	public static Frame getParentFrame(Component component) {
		return component instanceof Frame ? (Frame) component : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, component);
	}

	/** Places the dialog in the middle of the reference component (of the screen without one). */
	public static void centerDialogToReference(Dialog dialog, Component reference) {
		dialog.setLocationRelativeTo(reference);
	}

	/** The value rounded half up to the given number of decimal places. */
	public static double roundDouble(double value, int places) {
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	/** Whether the values differ by no more than the rounding noise of decimal input (1e-10). */
	public static boolean isDoubleEquals(double first, double second) {
		return Math.abs(first - second) <= 1e-10;
	}

	/** Runs the task at once when called on the event dispatch thread, else later on it. */
	public static void runOnEdt(Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else {
			SwingUtilities.invokeLater(task);
		}
	}

}
