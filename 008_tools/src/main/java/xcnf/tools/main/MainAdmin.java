/*
 * Starts the Swing admin tool. On the event thread it sets the system look and feel, configures
 * settings, opens a raw ViewContext, then builds and shows the main frame. Closing the window
 * first closes each closable internal frame, and only if none vetoes is the context destroyed and
 * the JVM exited.
 */
package xcnf.tools.main;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplierException;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.util.Reflections;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.frame.XcnfInternalFrame;

public final class MainAdmin extends AbstractMain {

	private static final Logger logger = LoggerFactory.getLogger(MainAdmin.class);

	private ViewContext context;

	/** start of developer MainWindow as application */
	public static void main(String[] argv) {
		// Touches Reflections once on a separate timer thread after a one-second delay (1 s
		// converted to 1000 ms), so it is created before later asynchronous use.
		new Timer(MainAdmin.class.getSimpleName() + "EagerInitializer").schedule(
				new TimerTask() {

					@Override
					public void run() {
						// ensure that asynchronous use of reflection is created eagerly
						Reflections.getInstance();
					}

				},
				TimeUnit.MILLISECONDS.convert(1L, TimeUnit.SECONDS)
		);

		SwingUtilities.invokeLater(new Runnable() {

			MainFrame frame;

			@Override
			public void run() {
				// Until the frame is showing, any uncaught error on the event thread prints the
				// stack trace and exits with -1. After that it is reported through Global.err.
				Thread.currentThread().setUncaughtExceptionHandler((thread, throwable) -> {
					if (frame == null || !frame.isShowing()) {
						throwable.printStackTrace(System.err);

						System.exit(-1);
					}

					Global.err(throwable);
				});

				MainAdmin main = new MainAdmin();

				// The look and feel is set before any component is created, so the frame is built
				// with it.
				applySystemLookAndFeel();
				main.initializeXcnfViewContext();

				frame = main.createFrame();
				frame.fitToScreen();
				frame.center();

				// closing is handled by custom code below
				frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				frame.addWindowListener(new WindowAdapter() {

					/** Action ausführen wenn Fenster geschlossen wird. */
					@Override
					public void windowClosing(WindowEvent e) {
						main.close();
					}

				});

				frame.setVisible(true);
			}

		});
	}

	private MainAdmin() {}

	private static void applySystemLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException exc) {
			throw new IllegalStateException("Can't set lookAndFeel!", exc);
		}
	}

	private void initializeXcnfViewContext() {
		try {
			XCNFSettings
					.configurator()
					.viewCacheEnabled(false)
					.saveSel(true)
					.crossTable(true)
					.configure();

			XcnfRenderer.recreateBorders();

			// Uses the raw context, so the app, dstid and user.access.id properties that
			// supplyDefaultViewContext adds are not set. The context is kept in the context field,
			// not in the inherited viewContext.
			context = supplyRawDefaultViewContext();
		} catch (ViewContextSupplierException exc) {
			logger.error("error", exc);

			System.exit(Global.ExitType.ERROR.getStatusCode());
		}
	}

	final MainFrame createFrame() {
		XCNFDataSource dataSource = context.getDataSource();
		String title = String.format(
				"XCNF-Developer (%s): %s, %s, %s",
				Global.getImplementationVersion(),
				dataSource.getUrl(),
				dataSource.getUsername(),
				ViewContexts.getDienststelleNrFor(context)
		);

		return new MainFrame(title, context);
	}

	/**
	 * A veto from any internal frame cancels closing and leaves the application running. The
	 * finally block exits with status 0 even if destroying the context throws.
	 */
	final void close() {
		if (!closeAll()) {
			return;
		}

		try {
			if (context != null) {
				context.destroy();
			}
		} finally {
			System.exit(0);
		}
	}

	private static boolean closeAll() {
		logger.info("closeAll");

		// Each closable frame is de-iconified, brought to the front and closed. The first
		// PropertyVetoException stops the loop, and frames closed before it stay closed.
		for (JInternalFrame frame : XcnfInternalFrame.getDesktop().getAllFrames()) {
			if (frame.isClosable()) {
				try {
					frame.setIcon(false);
					frame.toFront();
					frame.setClosed(true);
				} catch (PropertyVetoException discontinue) {
					logger.debug("handled Exception", discontinue);

					return false;
				}
			}
		}

		return true;
	}

}
