package de.fendedor.iitb.imt.c4x;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wfg.api.WFGException;
import wfg.api.WFGNotFoundException;
import wfg.api.WFGProvider;
import wfg.api.WFGSystem;

import xcnf.core.DefaultUncaughtExceptionHandler;
import xcnf.core.Global;
import xcnf.core.error.ErrorHandler;

/**
 * Initializes and maintains the connection to the WFG system using a
 * {@link WFGProvider} implementation.
 */
public final class WFGClient
{
  private static final Logger LOGGER = LoggerFactory.getLogger(WFGClient.class);

  private WFGClient() {}

  /**
   * Initializes (synchronized!) the current {@link WFGSystem} implementation.
   *
   * @param caller the calling component
   * @throws WFGException if the creation of a {@code WFGSystem} implementation
   *           fails
   */
  private static synchronized void initWFGSystem(final Component caller) throws WFGException
  {
    // Only creates while wfgSystem is null. A failed or null-returning create, or a failed GIS/SDS
    // init, leaves it null, so every later call asks the provider again.
    if (wfgSystem == null)
    {
      // create WFG system
      try
      {
        // initApp passes null here, so the main frame becomes the dialog parent for the provider.
        final Component parentComponent = (caller != null) ? caller : Global.getMainFrame();
        wfgSystem = provider.create(parentComponent);
        // With a null system, GIS/SDS are not initialized. The default NOP provider always ends
        // here, so the clients are never touched before initApp sets them.
        if (wfgSystem == null)
          return;  // null may be returned by application specific implementations

        // initialize GIS/SDS..
        gisClient.init();
        sdsClient.init();
      }
      catch (final Exception exc)
      {
        wfgSystem = null;
        throw exc;
      }
      finally
      {
        // Runs on success, exception and early return. It installs the global handler unless one
        // of type DefaultUncaughtExceptionHandler is already registered, and replaces any other
        // kind.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(defaultHandler instanceof DefaultUncaughtExceptionHandler))
        {
          // Global uncaught exception handler
          Thread.setDefaultUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler());
        }
      }
    }
  }

/*
Note:
  At the moment we do not check whether wfgSystem was initialized correctly.
  In this case we would probably use a separate boolean variable, because by a
  failed initialization, wfgSystem would stay null and further method calls
  would initialize wfgSystem again (eventually with an exception again).
 */

  // ----- API -----

  private static final WFGProvider NOP_PROVIDER = new WFGProvider()
  {
    public void setWorkDir(String dir)
    { // dir not used
    }
    @Override
    public WFGSystem create(Component caller) throws WFGException
    {
      // A null system lets the GUI run without WFG: getWFGSystem then returns null.
      return null;
    }
  };

  /**
   * Stays the NOP provider until initApp replaces it.
   */
  private static WFGProvider provider = NOP_PROVIDER;
  private static SelectorClient sdsClient;
  private static GisClient gisClient;
  private static WFGSystem wfgSystem;
  private static ErrorHandler errorHandler;

  /**
   * Initializes the application by registering the specified provider interfaces.
   * <p>
   * The provider is used to instantiate the WFG system interface using the
   * {@code WFGProvider}. This should be done by the application.<br>
   * By this approach also the GUI may run without a WFG system.
   *
   * @param provider {@code WFGProvider} implementation to be called on demand
   * @param sds {@code SelectorClient} implementation to be called on demand
   * @param gis {@code GisClient} implementation to be called on demand
   * @param errorHandler handles application errors on demand (optional)
   *
   * @throws NullPointerException
   *           if {@code provider},{@code sds} or {@code gis} is {@code null}
   */
  public static void initApp(final WFGProvider provider, final SelectorClient sds,
      final GisClient gis, final ErrorHandler errorHandler)
  {
    WFGClient.provider = Objects.requireNonNull(provider, "Provider must not be null.");
    sdsClient = Objects.requireNonNull(sds, "Selector client must not be null.");
    gisClient = Objects.requireNonNull(gis, "GIS client must not be null.");
    // May be null; handleError then falls back to Global.err.
    WFGClient.errorHandler = errorHandler;

    // Connects eagerly only for an attached WFG; otherwise the first getter connects lazily.
    if (provider.usesAttachedWFG())
    {
      try
      {
        // A failure is only logged. wfgSystem stays null, so the next getter retries.
        initWFGSystem(null);
      }
      catch (final Exception exc)
      {
        // At this point we do not need to throw an exception nor open a dialog box
        LOGGER.warn("WFG connect failed", exc);
      }
    }
  }

  /**
   * Creates/Imports a WFG system (if it is not already created/imported) and
   * returns the {@code WFGSystem} implementation.
   *
   * @param caller the calling component
   * @return the corresponding {@code WFGSystem} implementation
   * @throws WFGException if the creation of a {@code WFGSystem} implementation
   *           fails
   */
  public static WFGSystem getWFGSystem(final Component caller) throws WFGException
  {
    initWFGSystem(caller);
    // May be null if the provider returned no system.
    return wfgSystem;
  }

  /**
   * Returns the {@code SelectorClient} implementation.
   *
   * @param caller the calling component
   * @return the corresponding {@code SelectorClient} implementation
   * @throws WFGException if the creation of a {@code WFGSystem} implementation
   *           fails
   */
  public static SelectorClient getSelectorClient(final Component caller) throws WFGException
  {
    // Ensures the SDS client was initialized, but only when a WFG system was created.
    initWFGSystem(caller);
    return sdsClient;
  }

  /**
   * Returns the {@code GisClient} implementation.
   *
   * @param caller the calling component
   * @return the corresponding {@code GisClient} implementation
   * @throws WFGException if the creation of a {@code WFGSystem} implementation
   *           fails
   */
  public static GisClient getGisClient(final Component caller) throws WFGException
  {
    initWFGSystem(caller);
    return gisClient;
  }

  /**
   * Returns the WFG system name given by the system property {@code wfg.systemName}.
   * <p>
   * If the WFG system name is not specified this system property, the default
   * value "Cadenza" is returned.
   *
   * @return the WFG name
   */
  public static String getWFGName()
  {
    return System.getProperty("wfg.systemName", "Cadenza");
  }

  /**
   * Returns the WFG start command given by the system property
   * {@code wfg.systemStart}.
   *
   * @return the WFG start command
   */
  public static Optional<String> getWFGStart()
  {
    // An empty result makes handleError skip the start dialog and just report the message.
    return Optional.ofNullable(System.getProperty("wfg.systemStart"));
  }

  /**
   * Returns the WFG working directory given by the system property
   * {@code wfg.systemDirectory}.
   * <p>
   * If the WFG working directory is not specified this system property, the
   * default value of the "current user directory" is returned.
   *
   * @return the WFG working directory
   */
  public static String getWFGDirectory()
  {
    return System.getProperty("wfg.systemDirectory", System.getProperty("user.dir"));
  }

  /**
   * Generic error handler of this class for exceptions which cannot be solved.
   * <p>
   * This error handler is completely independent from the actual physical error
   * handling implementation and from the actual provider.
   *
   * @param exc the occurred exception
   */
  public static void handleError(final Throwable exc)
  {
    handleError(null, exc);
  }

  /**
   * Generic error handler of this class for exceptions which cannot be solved.
   * <p>
   * See {@link #handleError(Throwable)} for general info about this handler.
   * <p>
   * The actually recognized error is quite general and dynamic (depends on the
   * error type only): If a {@link WFGNotFoundException} is thrown, the message
   * asks the user to start the appropriate WFG system; all other errors are
   * consumed by the registered error handler or, if none is registered, by
   * {@link Global}.
   *
   * @param message the additional error message to be used in all cases
   * @param exc the occurred exception
   */
  public static void handleError(final String message, final Throwable exc)
  {
    // Only a WFGNotFoundException offers to start WFG. Every other error, and a null exc, goes to
    // the error handler.
    if (exc instanceof WFGNotFoundException)
    {
      final String name = getWFGName();
      final String detailMsg = buildDetailedMessage(message,
          "Bitte stellen Sie sicher, dass " + name + " gestartet ist.");
      LOGGER.error(detailMsg, exc);

      final Optional<String> optionalStartCmd = getWFGStart();
      if (optionalStartCmd.isPresent())
      {
        // Choosing NO or closing the dialog ends handling without any further report.
        final int option = JOptionPane.showConfirmDialog(Global.getMainFrame(),
            detailMsg + "\n\n" + name + " jetzt starten?",
            "Kopplung mit " + name,
            JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);

        // Option selected: Create process to start WFG
        if (option == JOptionPane.YES_OPTION)
        {
          try
          {
            startWfg(optionalStartCmd.get());
          }
          catch (final IOException failure)
          {
            // The IOException is not a WFGNotFoundException, so this recursion ends in the
            // error-handler branch.
            handleError("Beim Starten von " + name + " ist ein Fehler aufgetreten.", failure);
          }
        }
      }
      else
      {
        // A null exc takes the other branch, so this recursion ends after one step.
        handleError(detailMsg, null);
      }
    }
    else
    {
      if (errorHandler == null)
      {
        Global.err(message, exc);
      }
      else
      {
        // Message only calls handle(message). Without a message the exception is passed in both
        // arguments. If message and exc are both null, handle(null, null) is called.
        if (exc == null && message != null)
        {
          errorHandler.handle(message);
        }
        else if (message == null)
        {
          errorHandler.handle(exc, exc);
        }
        else
        {
          errorHandler.handle(message, exc);
        }
      }
    }
  }

  /**
   * Starts the WFG system with the specified start process and sets the WFG
   * working directory given by the system property {@code wfg.systemDirectory}.
   *
   * @param startCmd the start command to be executed; {@code null} is forbidden
   * @throws IOException if an I/O error occurs while starting the process
   */
  public static void startWfg(final String startCmd) throws IOException
  {
    // The whole string is a single program name. ProcessBuilder does not split it on spaces, so
    // arguments cannot be given here. The process is started and not waited for.
    new ProcessBuilder(Objects.requireNonNull(startCmd))
            .directory(new File(getWFGDirectory()))
            .start();
  }

  /**
   * Concatenates specified messages with an additional line break.
   *
   * @param message the leading message (may be {@code null})
   * @param detail the detail message
   *
   * @return the concatenated message
   */
  private static String buildDetailedMessage(final String message, final String detail)
  {
    final StringBuilder result = new StringBuilder();
    if (message != null)
    {
      result.append(message);
    }
    // A null or empty message yields the detail alone. For example, "A" and "B" give "A\nB".
    if (result.length() > 0)
    {
      result.append('\n');
    }
    result.append(detail);
    return result.toString();
  }

  // ----- Utils -----

  /**
   * Brings the application window into focus.
   * <ul>
   * <li>Restores it, if it is iconified.</li>
   * <li>Brings/focuses the it on top of the other windows.</li>
   * </ul>
   * This method should be called via a {@link java.awt.EventQueue}:
   *
   * <pre>
   * <code>EventQueue.invokeLater(WFGClient::ensureApplicationInFront);</code>
   * </pre>
   *
   * @see Global#getMainFrame()
   * @see Frame#setState(int)
   * @see java.awt.Window#toFront()
   */
  public static void ensureApplicationInFront()
  {
    final Frame frame = Global.getMainFrame();
    // Without a main frame there is nothing to bring forward.
    if (frame == null)
    {
      return;
    }
    // A visible frame is iconified first, so that the switch to NORMAL below is always a state
    // change, even for a frame that was already normal.
    if (frame.isVisible())
    {
      frame.setState(Frame.ICONIFIED);
    }
    frame.setVisible(true);
    frame.setState(Frame.NORMAL);
    frame.toFront();
  }
}
