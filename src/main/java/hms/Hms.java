package hms;

import hms.gui.DialogManager;
import hms.gui.workspace.MainFrame;
import hms.model.ProjectManager;
import hms.model.data.DataPaths;
import hms.util.PrintManager;
import hms.util.ThemeManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * The program's start. An instance starts the engine (the project manager); the main window and
 * its dialog manager are opened by {@link #launchInterface(boolean)}. All three are reached
 * through the static accessors, from any part of the program.
 */
public class Hms {

    private static final Logger logger = Logger.getLogger(Hms.class.getName());

    /** Name of the program log in the data directory. */
    private static final String LOG_FILE_NAME = "hms.log";

    /** The engine, or null before the start and after the shutdown. */
    private static volatile ProjectManager engine;

    /** The main window, or null while no interface is shown. */
    private static volatile MainFrame frame;

    /**
     * The dialog manager, or null before the start. It comes with the engine, because a host that
     * drives the program without its interface still computes and opens windows through it, and
     * it stays once made: a result window that closes later still leaves it.
     */
    private static volatile DialogManager dialogManager;

    /** The log that ErrorProcessor writes to, or null. */
    private static PrintWriter logWriter;

    /**
     * Starts the engine.
     *
     * @param openLastProject whether the project used last is opened again, as the program
     *                        settings allow
     * @param writeLog        whether the program messages are also written to the log file in
     *                        the data directory
     */
    public Hms(boolean openLastProject, boolean writeLog) {
        if (writeLog) {
            openLog();
        }
        engine = new ProjectManager(openLastProject);
        if (dialogManager == null) {
            dialogManager = new DialogManager();
        }
    }

    /**
     * Starts the program: the engine, then the main window. A pre-release build first asks for
     * the non-disclosure agreement until it has been accepted once.
     *
     * @param args not used
     */
    public static void main(String[] args) {
        // Both load in the background while the engine starts.
        VersionInfo.startLoading();
        PrintManager.startLookup();

        new Hms(true, true);

        runOnEventThread(() -> {
            ThemeManager.initialize();
            // The dialog is modal: it returns once the agreement is accepted, and Cancel or
            // Disagree end the program.
            if (AppVersion.isPreRelease() && !engine.programSettings().isNonDisclosureAgreement()) {
                new NonDisclosureDialog();
            }
        });
        launchInterface(true);
    }

    /**
     * Opens the log file, appending to it, and hands it to ErrorProcessor. A log that cannot be
     * opened leaves the messages on the screen only.
     */
    private static synchronized void openLog() {
        if (logWriter != null) {
            return;
        }
        File file = new File(DataPaths.getDataDirectory(), LOG_FILE_NAME);
        try {
            logWriter = new PrintWriter(new FileWriter(file, true));
            ErrorProcessor.setLogFileStream(logWriter);
        } catch (IOException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * Runs a task on the event thread and waits for it.
     *
     * @param task the task
     */
    private static void runOnEventThread(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(task);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException ex) {
            ErrorProcessor.notifyError(ex.getCause());
        }
    }

    /**
     * @return the engine, or null when it is not running
     */
    public static ProjectManager hmsEngine() {
        return engine;
    }

    /**
     * @return the main window, or null while no interface is shown
     */
    public static MainFrame hmsFrame() {
        return frame;
    }

    /**
     * @return the dialog manager, or null before the engine first started
     */
    public static DialogManager hmsDialogManager() {
        return dialogManager;
    }

    /**
     * Creates the main window and its dialog manager, unless they exist already. When this
     * returns, {@link #hmsFrame()} is not null.
     *
     * @param show whether the window is also made visible
     */
    public static void launchInterface(boolean show) {
        runOnEventThread(() -> {
            if (frame == null) {
                if (dialogManager == null) {
                    dialogManager = new DialogManager();
                }
                frame = new MainFrame();
            }
            if (show) {
                frame.setVisible(true);
            }
        });
    }

    /**
     * Closes the main window and drops it. The dialog manager stays: the result windows closed
     * before close on the event thread after this, and leave it then.
     */
    public static void shutdownInterface() {
        runOnEventThread(() -> {
            MainFrame closing = frame;
            frame = null;
            if (closing != null) {
                closing.dispose();
            }
        });
    }

    /**
     * Closes the engine, which saves the program settings and closes the project, then closes
     * the log.
     */
    public static synchronized void shutdownEngine() {
        ProjectManager closing = engine;
        engine = null;
        if (closing != null) {
            closing.close();
        }
        if (logWriter != null) {
            ErrorProcessor.setLogFileStream(null);
            logWriter.close();
            logWriter = null;
        }
    }
}
