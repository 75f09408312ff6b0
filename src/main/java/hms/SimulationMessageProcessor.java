package hms;

import hms.model.ProgramSettings;
import hms.model.data.DataStore;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Per-simulation counterpart of ErrorProcessor, with its own log writer, observers and lock
 * instances.
 */
public class SimulationMessageProcessor {

    private static final Logger logger = Logger.getLogger(SimulationMessageProcessor.class.getName());

    private boolean popupsEnabled = true;
    private ReentrantLock logLock;
    // Simulation-specific log file stream. Locked by {@link #logLock} for all operations.
    private PrintWriter logWriter = null;
    private ReentrantLock observerLock;
    private List<MessageObserver> observers = new ArrayList<>();
    private ProcessorResources resources;

    public SimulationMessageProcessor() {
        super();
        this.logLock = new ReentrantLock();
        this.logWriter = null;
        this.observerLock = new ReentrantLock();
        this.observers = new ArrayList<>();

        this.resources = new ProcessorResources(this);
    }

    /**
     * Releases resources, then closes observers, then closes the log writer. The processor is not
     * meant to post again afterwards.
     */
    public void close() {
        // First, drop reference to any resources.
        if (this.resources != null) {
            this.resources.releaseReferences();
            this.resources = null;
        }

        // Notify observers to drop reference.
        observerLock.lock();
        try {
            // copyObservers takes observerLock again. This is allowed because ReentrantLock lets
            // the holding thread re-enter.
            for (MessageObserver observer : copyObservers()) {
                observer.close();
            }
            observers.clear();
        } finally {
            observerLock.unlock();
        }

        logLock.lock();
        try {
            try {  // Close the existing log file, if any.
                if (logWriter != null) {
                    // Unlike ErrorProcessor, this closes the writer rather than only flushing it.
                    logWriter.close();
                }
            } catch (NullPointerException ex) {
                Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
            } finally {
                // Drop reference so this processor can be garbage collected.
                logWriter = null;
            }
        } finally {
            logLock.unlock();
        }
    }

    /**
     * Register an alternative output stream where messages are written.
     *
     * @param writer
     */
    public void setLogWriter(PrintWriter writer) {
        logLock.lock();
        try {
            // The previous writer is neither flushed nor closed here.
            this.logWriter = writer;
        } finally {
            logLock.unlock();
        }
    }

    /**
     * Post a message to this SimulationMessageProcessor.
     * <p>
     * Messages are logged and/or passed to any registered observers.
     *
     * @param anErrorID
     * @param arguments
     * @param anErrorSeverity
     * @param aDestination
     */
    public void postMessage(int anErrorID, Object[] arguments, ErrorLevel anErrorSeverity, ErrorDestination aDestination) {
        String theMessage;

        // Same header rule as ErrorProcessor: POPUP messages get no severity header.
        theMessage = ErrorProcessor.getFormattedMessage(aDestination == ErrorDestination.POPUP ? null : anErrorSeverity, anErrorID,
                arguments);

        this.dispatch(theMessage, anErrorSeverity, aDestination);
    }

    /**
     * Post a formatted Error message.
     * <p>
     * The severity is parsed from the message; malformed messages are only logged as warnings.
     *
     * @param message     is the error message.
     * @param destination -- POPUP indicates a Pop-Up dialog. DISPLAYLIST indicates a display on the Message Viewer.
     */
    public void postText(String message, ErrorDestination destination) {
        ErrorLevel severity = ErrorLevel.fromMessage(message);

        if (severity.equals(ErrorLevel.UNKNOWN)) {
            logger.warning("Malformed error message: " + message);
        } else {
            dispatch(message, severity, destination);
        }
    }

    public static String getMessage(int errorID, Object[] arguments) {
        return ErrorProcessor.getMessage(errorID, arguments);
    }

    /**
     * Assumes settings are loaded, because DataStore.getSettings() is not null-checked here.
     * Outside POPUP, only notes depend on a setting; warnings and errors are always logged.
     */
    private void dispatch(String fullMessage, ErrorLevel severity, ErrorDestination destination) {
        // Write to Console if appropriate
        printIfEnabled(fullMessage, severity);

        // If the message is to be shown as a popup then we want the log to reflect this by prepending the appropriate note string.
        if (destination.equals(ErrorDestination.POPUP)) {
            switch (severity) {
                case NOTE: {
                    String note = "NOTE:  " + fullMessage;
                    if (DataStore.getSettings().isWriteNoteToLog()) {
                        writeToLog(note);
                    }
                    break;
                }
                case WARNING: {
                    String warning = "WARNING:  " + fullMessage;
                    if (DataStore.getSettings().isWriteWarningToLog()) {
                        this.writeToLog(warning);
                    }
                    break;
                }
                case ERROR:
                    this.writeToLog("ERROR:  " + fullMessage);
                    break;
                case UNKNOWN:
                default:
                    this.writeToLog(fullMessage);
                    break;
            }
        } else {
            if (severity.equals(ErrorLevel.NOTE)) {
                if (DataStore.getSettings().isWriteNoteToLog()) {
                    this.writeToLog(fullMessage);
                }
            } else {
                this.writeToLog(fullMessage);
            }
        }

        // Show popup if popups are enabled and the message is intended to be a Popup.
        if (destination.equals(ErrorDestination.POPUP) && popupsEnabled) {
            String message = fullMessage;
            if (severity.equals(ErrorLevel.ERROR)) {
                SwingUtilities.invokeLater(new ErrorPopupTask(this, message));
            } else if (severity.equals(ErrorLevel.WARNING)) {
                SwingUtilities.invokeLater(new WarningPopupTask(this, message));
            } else if (severity.equals(ErrorLevel.NOTE)) {
                SwingUtilities.invokeLater(new NotePopupTask(this, message));
            }
        }

        // Notify any Observers
        switch (severity) {
            case NOTE:
                this.notifyNoteObservers(fullMessage, destination);
                break;
            case WARNING:
                this.notifyWarningObservers(fullMessage, destination);
                break;
            case ERROR:
                this.notifyErrorObservers(fullMessage, destination);
                break;
            case UNKNOWN:
            default:
                break;
        }
    }

    /**
     * Static so ErrorProcessor can share it. It prints nothing until settings exist, and UNKNOWN
     * severity is never printed.
     */
    public static void printIfEnabled(String message, ErrorLevel severity) {
        ProgramSettings settings = DataStore.getSettings();

        // If settings are null, then we haven't completely initialized.
        if (settings == null) {
            return;
        }

        boolean printNote;
        boolean printWarn;
        boolean printErr;

        // isWriteXToConsole() == true means to print X messages.
        printNote = severity.equals(ErrorLevel.NOTE) && settings.isWriteNoteToConsole();
        printWarn = severity.equals(ErrorLevel.WARNING) && settings.isWriteWarningToConsole();
        printErr = severity.equals(ErrorLevel.ERROR) && settings.isWriteErrorToConsole();

        if (printNote || printWarn || printErr) {
            System.out.println(message);
        }
    }

    /**
     * There is no flush here, so when output appears depends on how the writer was built.
     */
    private void writeToLog(String message) {
        logLock.lock();
        try {
            if (logWriter != null) {
                logWriter.println(message);
            }
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        } finally {
            logLock.unlock();
        }
    }

    private void notifyErrorObservers(String message, ErrorDestination intendedDestination) {
        for (MessageObserver observer : copyObservers()) {
            ErrorDestination destination = observer.destination();
            // Observers with UNKNOWN destination receive messages for every destination.
            if (destination.equals(intendedDestination) || destination.equals(ErrorDestination.UNKNOWN)) {
                observer.observeError(message);
            }
        }
    }

    private void notifyWarningObservers(String message, ErrorDestination intendedDestination) {
        for (MessageObserver observer : copyObservers()) {
            ErrorDestination destination = observer.destination();
            if (destination.equals(intendedDestination) || destination.equals(ErrorDestination.UNKNOWN)) {
                observer.observeWarning(message);
            }
        }
    }

    private void notifyNoteObservers(String message, ErrorDestination intendedDestination) {
        for (MessageObserver observer : copyObservers()) {
            ErrorDestination destination = observer.destination();
            if (destination.equals(intendedDestination) || destination.equals(ErrorDestination.UNKNOWN)) {
                observer.observeNote(message);
            }
        }
    }

    private List<MessageObserver> copyObservers() {
        observerLock.lock();
        try {
            List<MessageObserver> copy = new ArrayList<>();
            if (observers != null && observers.size() > 0) {
                copy.addAll(observers);
            }
            return copy;
        } finally {
            observerLock.unlock();
        }
    }

    public void registerObserver(MessageObserver observer) {
        observerLock.lock();
        try {
            this.observers.add(observer);
        } finally {
            observerLock.unlock();
        }
    }

    public void unregisterObserver(MessageObserver observer) {
        observerLock.lock();
        try {
            this.observers.remove(observer);
        } finally {
            observerLock.unlock();
        }
    }
}
