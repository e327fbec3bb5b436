/*
 * Drives MainFrame through its own Swing components on a schema built from the shipped scripts.
 * One sign-in endpoint and one raw default ViewContext are shared by both tests. Each test gets a
 * fresh frame built on the event dispatch thread, and every window is disposed after it. Open view
 * frames are read from the desktop that XcnfInternalFrame holds, and dialogs are answered through
 * SwingTestSupport.answering.
 */
package xcnf.tools.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.tools.SwingTestSupport.answering;
import static xcnf.tools.SwingTestSupport.click;
import static xcnf.tools.SwingTestSupport.find;
import static xcnf.tools.SwingTestSupport.onEdt;

import java.awt.Window;
import java.beans.PropertyVetoException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.context.ViewContext;
import xcnf.core.swing.CtrlButton;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.model.ViewModels;
import xcnf.tools.UpgradeTestDatabase;

/**
 * XCNF-Developer's main window on the shipped seed (needs a display, e.g. Xvfb): the Admin
 * buttons open their views, the window menu arranges them, the help shows, and closing a frame
 * with changes asks and stops at a veto.
 */
class MainFrameTest {

	@TempDir
	static Path directory;

	private static Endpoint signIn;
	private static ViewContext context;
	private MainFrame frame;

	@BeforeAll
	static void signInOnShippedSeed() throws Exception {
		signIn = UpgradeTestDatabase.publishSignIn(UpgradeTestDatabase.shipped(directory));
		context = AbstractMain.supplyRawDefaultViewContext();
	}

	@AfterAll
	static void signOut() {
		context.destroy();
		signIn.stop();
		System.clearProperty("xcnf.auth.wsdl");
	}

	@BeforeEach
	void showMainFrame() throws Exception {
		// The frame is built on the event dispatch thread and shown in a separate step, so its
		// size is set before it first appears.
		frame = onEdt(() -> new MainFrame("XCNF-Developer", context));
		SwingUtilities.invokeAndWait(() -> {
			frame.setSize(1200, 800);
			frame.setVisible(true);
		});
	}

	@AfterEach
	void disposeWindows() throws Exception {
		// Disposes every window, including the help window and any dialog left open, so nothing
		// carries over into the next test.
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	private JMenuItem menuItem(String menu, String item) {
		// Finds the menu by its text and returns its first item with the wanted text. A missing
		// item throws NoSuchElementException; a missing menu throws an AssertionError.
		for (JMenu candidate : find(frame.getJMenuBar(), JMenu.class)) {
			if (candidate.getText().equals(menu)) {
				return Arrays.stream(candidate.getMenuComponents()).filter(JMenuItem.class::isInstance).map(JMenuItem.class::cast)
						.filter(entry -> entry.getText().equals(item)).findFirst().orElseThrow();
			}
		}
		throw new AssertionError("no menu " + menu);
	}

	private List<ViewFrame> viewFrames() {
		// Only the ViewFrame instances on the shared desktop count; other internal frames are
		// skipped.
		return Arrays.stream(XcnfInternalFrame.getDesktop().getAllFrames()).filter(ViewFrame.class::isInstance).map(ViewFrame.class::cast).toList();
	}

	@Test
	void adminButtonsOpenTheirViewsWhichTheWindowMenuArranges() throws Exception {
		List<CtrlButton> buttons = find(frame.getContentPane(), CtrlButton.class);
		assertEquals(List.of("Buttons", "Schlüssellisten", "Views", "DIP-Test", "Cmd-Panels"), buttons.stream().map(CtrlButton::getText).toList());
		// Each button's action command is the name of the view it opens.
		assertEquals(List.of("XButton", "XCNF_KEYLIST", "XView", "XCNF_DIP_TEST", "XImplementor"), buttons.stream().map(CtrlButton::getActionCommand).toList());

		SwingUtilities.invokeAndWait(buttons.get(0)::doClick);
		ViewFrame buttonsFrame = viewFrames().get(0);
		assertTrue(buttonsFrame.isShowing());
		assertEquals("Buttons", buttonsFrame.getTitle());
		assertEquals(List.of("Buttons", "Schlüssellisten"), List.of(ViewModels.getValueAt(buttonsFrame.getViewPanel().getViewModel(), 0, "BUTTON_LABEL"),
				ViewModels.getValueAt(buttonsFrame.getViewPanel().getViewModel(), 1, "BUTTON_LABEL")));
		// a second click brings the open frame to front instead of making another
		SwingUtilities.invokeAndWait(buttons.get(1)::doClick);
		SwingUtilities.invokeAndWait(buttons.get(0)::doClick);
		// Three clicks on two buttons leave exactly two frames.
		assertEquals(2, viewFrames().size());

		// The menu item is clicked while the given step presses OK in the dialog that it opens.
		answering(() -> {
			menuItem("Fenster", "Anordnen...").doClick();
			return null;
		}, click("OK"));
		List<ViewFrame> arranged = viewFrames();
		// After arranging, the bounds of the first two frames must not overlap.
		assertFalse(arranged.get(0).getBounds().intersects(arranged.get(1).getBounds()));

		SwingUtilities.invokeAndWait(menuItem("Hilfe", "XDeveloper-Hilfe")::doClick);
		// Any showing window other than the main frame is taken as the help.
		assertTrue(Arrays.stream(Window.getWindows()).anyMatch(window -> window.isShowing() && window != frame));
	}

	@Test
	void closingAFrameWithChangesAsksAndStopsAtTheVeto() throws Exception {
		SwingUtilities.invokeAndWait(find(frame.getContentPane(), CtrlButton.class).get(0)::doClick);
		JInternalFrame buttonsFrame = viewFrames().get(0);
		// The insert leaves the view with an unsaved change, which is what makes closing ask
		// first.
		onEdt(() -> ((ViewFrame) buttonsFrame).getViewPanel().doInsert());

		// Answering Abbrechen vetoes the close, so setClosed throws PropertyVetoException and the
		// frame stays open.
		assertThrows(PropertyVetoException.class, () -> answering(() -> {
			buttonsFrame.setClosed(true);
			return null;
		}, click("Abbrechen")));
		assertFalse(buttonsFrame.isClosed());

		// Answering Nein closes without saving, and the frame leaves the desktop.
		answering(() -> {
			buttonsFrame.setClosed(true);
			return null;
		}, click("Nein"));
		assertTrue(buttonsFrame.isClosed());
		assertEquals(List.of(), viewFrames());
	}

}
