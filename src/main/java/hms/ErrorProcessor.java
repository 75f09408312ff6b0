package hms;

import hms.model.ModelException;
import hms.model.data.DataPaths;
import hms.model.data.DataStore;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Static message hub. Each message goes to the console, then the shared log file, then a Swing
 * popup, then registered observers, in that order.
 */
public class ErrorProcessor {

    private static final Logger logger = Logger.getLogger(ErrorProcessor.class.getName());

    // Global/shared log file stream.  Locked by {@link #logLock} for all operations.
    private static PrintWriter logFileStream = null;

    /**
     * Guards logFileStream. Writers, replacement and flushing all take this lock, so lines from
     * different threads never interleave.
     */
    private static ReentrantLock logLock = new ReentrantLock();
    private static ArrayList<ErrorObserver> observers = new ArrayList<>();
    private static ReentrantLock observerLock = new ReentrantLock();

    private static boolean showPopups = true;
    /**
     * Once set, canProjectFilesBeSaved returns false until resetProjectSaveMessage clears it. No
     * lock is taken.
     */
    private static boolean projectSaveMessageSent = false;

    private static boolean isShowPopups() {
        return showPopups;
    }

    public static void setShowPopups(boolean popups) {
        ErrorProcessor.showPopups = popups;
    }

    /**
     * The old stream is flushed but not closed, so the caller still owns it. Passing null turns
     * off log-file output.
     */
    public static void setLogFileStream(PrintWriter stream) {
        logLock.lock();
        try {
            try {  // Flush the existing log if necessary.
                if (logFileStream != null) {
                    logFileStream.flush();
                }
            } catch (NullPointerException ex) {
                logger.log(Level.WARNING, ex, ex::getMessage);
            }
            logFileStream = stream;
        } finally {
            logLock.unlock();
        }
    }

    private static void writeToLogFile(String message) {
        logLock.lock();
        try {
            if (logFileStream != null) {
                logFileStream.println(message);
                // Flushing after every line keeps the file current even if the process ends
                // abruptly.
                logFileStream.flush();
            }
        } finally {
            logLock.unlock();
        }
    }

    /**
     * Severity prefixes are added to log lines only for POPUP, because popup text carries no
     * header. When the settings throw NullPointerException, warnings and notes are logged anyway.
     * UNKNOWN severity reaches no log, popup or observer.
     */
    private static void dispatchMessage(String message, ErrorLevel severity, ErrorDestination destination) {
        // Write to Console if appropriate
        SimulationMessageProcessor.printIfEnabled(message, severity);

        // Write to the Log if appropriate & necessary
        if (destination.equals(ErrorDestination.POPUP)) {
            if (severity.equals(ErrorLevel.ERROR)) {
                writeToLogFile("ERROR:  " + message);
            } else if (severity.equals(ErrorLevel.WARNING)) {
                try {
                    if (DataStore.getSettings().isWriteWarningToLog()) {
                        writeToLogFile("WARNING:  " + message);
                    }
                } catch (NullPointerException ex) {
                    // SettingsFile may not have been created.
                    writeToLogFile("WARNING:  " + message);
                }
            } else if (severity.equals(ErrorLevel.NOTE)) {
                try {
                    if (DataStore.getSettings().isWriteNoteToLog()) {
                        writeToLogFile("NOTE:  " + message);
                    }
                } catch (NullPointerException ex) {
                    // SettingsFile may not have been created.
                    writeToLogFile("NOTE:  " + message);
                }
            }
        } else {
            if (severity.equals(ErrorLevel.ERROR)) {
                writeToLogFile(message);
            } else if (severity.equals(ErrorLevel.WARNING)) {
                try {
                    if (DataStore.getSettings().isWriteWarningToLog()) {
                        writeToLogFile(message);
                    }
                } catch (NullPointerException ex) {
                    // SettingsFile may not have been created.
                    writeToLogFile(message);
                }
            } else if (severity.equals(ErrorLevel.NOTE)) {
                try {
                    if (DataStore.getSettings().isWriteNoteToLog()) {
                        writeToLogFile(message);
                    }
                } catch (NullPointerException ex) {
                    // SettingsFile may not have been created.
                    writeToLogFile(message);
                }
            }
        }

        // invokeLater runs the dialog on the Swing event thread, so the caller does not block.
        if (destination.equals(ErrorDestination.POPUP) && isShowPopups()) {
            if (severity.equals(ErrorLevel.ERROR)) {
                SwingUtilities.invokeLater(new ErrorPopupTask(null, message));
            } else if (severity.equals(ErrorLevel.WARNING)) {
                SwingUtilities.invokeLater(new WarningPopupTask(null, message));
            } else if (severity.equals(ErrorLevel.NOTE)) {
                SwingUtilities.invokeLater(new NotePopupTask(null, message));
            }
        }

        // Notify any Observers
        for (ErrorObserver observer : snapshotObservers()) {
            if (observer.destination().equals(destination) || observer.destination().equals(ErrorDestination.UNKNOWN)) {
                if (severity.equals(ErrorLevel.NOTE)) {
                    observer.observeNote(message);
                } else if (severity.equals(ErrorLevel.WARNING)) {
                    observer.observeWarning(message);
                } else if (severity.equals(ErrorLevel.ERROR)) {
                    observer.observeError(message);
                }
            }
        }
    }

    public static void resetProjectSaveMessage() {
        projectSaveMessageSent = false;
    }

    public static void issueProjectSaveMessage() {
        // Only the first call after a reset issues message 10.
        if (!projectSaveMessageSent) {
            projectSaveMessageSent = true;

            notifyError(10, null, ErrorLevel.NOTE, ErrorDestination.POPUP);
        }
    }

    public static boolean canProjectFilesBeSaved() {
        if (!projectSaveMessageSent) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Prefixes the message with its severity (unless it is a Pop-Up) and dispatches it.
     */
    public static void notifyError(String message, ErrorLevel severity, ErrorDestination destination) {
        // Each prefix ends in two spaces to match the log prefixes in dispatchMessage. A null
        // message throws NullPointerException at concat.
        String messageout = null;

        if (destination == ErrorDestination.POPUP) {
            messageout = "";
        } else if (severity == ErrorLevel.NOTE) {
            messageout = "NOTE:  ";
        } else if (severity == ErrorLevel.WARNING) {
            messageout = "WARNING:  ";
        } else if (severity == ErrorLevel.ERROR) {
            messageout = "ERROR:  ";
        } else {
            messageout = "";
        }
        messageout = messageout.concat(message);

        dispatchMessage(messageout, severity, destination);
    }

    /**
     * This method is used to parse formatted error messages.
     *
     * @param message     is the error message.
     * @param destination -- POPUP indicates a Pop-Up dialog.  DISPLAYLIST indicates a display
     *                    on the Message Viewer.
     */
    public static void notifyError(String message, ErrorDestination destination) {
        ErrorLevel severity = ErrorLevel.fromMessage(message);

        // A message with no parsable severity is reported only to the Java logger and is not
        // dispatched.
        if (severity.equals(ErrorLevel.UNKNOWN)) {
            logger.warning("Malformed error message: " + message);
        } else {
            dispatchMessage(message, severity, destination);
        }
    }

    public static void notifyError(int errorID, Object[] arguments, ErrorLevel severity, ErrorDestination destination) {
        // For POPUP the severity is passed as null, so no header is added. For example, WARNING id
        // 42 to DISPLAYLIST gives "WARNING 42:  text".
        String message = ErrorProcessor.getFormattedMessage(destination == ErrorDestination.POPUP ? null : severity, errorID, arguments);
        dispatchMessage(message, severity, destination);
    }

    /**
     * Reports an otherwise uncaught exception and writes its details to a temporary log file.
     *
     * @param e is the stack trace to the otherwise uncaught exception
     */
    public static void notifyError(Throwable e) {
        // The header stays "ERROR 10000:  " even when OutOfMemoryError selects message 100.
        String message = "ERROR 10000:  ";

        if (e instanceof OutOfMemoryError) {
            message += getMessage(100, null);
        } else {
            message += getMessage(10000, null);
        }

        dispatchMessage(message, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

        final File folder = new File(DataPaths.getDataDirectory());
        // Write data to a log file
        File file;
        try {
            // createTempFile gives each report a unique "hms*.log" name in the data directory. An
            // IOException is only logged.
            file = File.createTempFile("hms", ".log", folder);
            final PrintStream ps = new PrintStream(file);

            ps.println("Version: " + AppVersion.getVersion());
            ps.println("Build: " + AppVersion.getBuild());
            ps.println("Time Stamp: " + LocalDateTime.now());
            ps.println("Java: " + System.getProperty("java.version"));
            ps.println();
            ps.println("Available Message");
            ps.println(e.getMessage());
            ps.println();
            ps.println("Available Stack Trace");
            e.printStackTrace(ps);
            ps.close();
        } catch (IOException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        } finally {
            // Print the exception to std.err
            e.printStackTrace();
        }
    }

    /**
     * Text is run through MessageFormat, so single quotes act as quoting, and null arguments leave
     * "{0}" style placeholders as written. An id with no text comes back as the id followed by its
     * arguments, for example "15255: a, b".
     */
    public static String getMessage(int anErrorID, Object[] arguments) {
        String retVal = null;

        // Get the corresponding text message
        String text = Messages.getMessage(anErrorID);

        // This text message *should* have embedded parameters
        if (text.length() > 0) {
            retVal = MessageFormat.format(text, arguments);
        } else {
            // Without a text the id stands in, and the arguments are kept so the message still
            // says what it is about.
            retVal = String.valueOf(anErrorID);
            if (arguments != null && arguments.length > 0) {
                List<String> parts = new ArrayList<>();
                for (Object argument : arguments) {
                    parts.add(String.valueOf(argument));
                }
                retVal += ": " + String.join(", ", parts);
            }
        }

        return (retVal);
    }

    public static String getFormattedMessage(ErrorLevel severity, int errorID, Object... arguments) {
        String message = getMessageOrFallback(errorID, arguments);

        // A null or UNKNOWN severity leaves the message without a header.
        if (severity != null && severity != ErrorLevel.UNKNOWN) {
            message = severity.name() + " " + errorID + ":  " + message;
        }
        return message;
    }

    /**
     * Get the message for an error or return a fallback message.
     */
    static String getMessageOrFallback(int errorID, Object[] arguments) {
        String retVal = getMessage(errorID, arguments);

        if (retVal != null && !retVal.isEmpty()) {
            return retVal;
        } else {
            // The fallback still shows the id, so an entry with no text can be traced.
            return Messages.getString("ErrPr_Validation_Message") + " " + errorID;
        }
    }

    /**
     * Parse/Process a coded HMS message.
     *
     * @param messageCode
     */
    public static void processCodedMessage(String messageCode) {
        // The depth counts opening braces and never goes down. The first group is the id, the
        // second the severity letter, and every later group a parameter. For example,
        // "{12}{W}{a}{b}" gives id 12, WARNING and ["a","b"]. Text outside braces is dropped. The
        // id must be numeric and the severity group non-empty. A letter other than E, N or W
        // leaves UNKNOWN.
        StringBuilder token = new StringBuilder();
        List<String> parameters = new ArrayList<>();
        int braceDepth = 0;
        ErrorLevel severity = ErrorLevel.UNKNOWN;
        int errorID = 0;

        // Collapse repeated spaces
        for (int i = 0; i < messageCode.length(); i++) {
            char c = messageCode.charAt(i);

            if (c == '{') {  // New parameter (starting braceDepth)
                token = new StringBuilder();
                braceDepth++;
            } else if (c == '}') {  // End of parameter
                if (braceDepth == 1) {  // Error Message ID
                    errorID = Integer.parseInt(token.toString());
                } else if (braceDepth == 2) {  // Error message Severity
                    switch (token.charAt(0)) {
                        case 'E':
                        case 'e':
                            severity = ErrorLevel.ERROR;
                            break;
                        case 'N':
                        case 'n':
                            severity = ErrorLevel.NOTE;
                            break;
                        case 'W':
                        case 'w':
                            severity = ErrorLevel.WARNING;
                            break;
                    }
                } else {  // actual parameter
                    parameters.add(token.toString());
                }
            } else if (c != ' ' || i == 0 || messageCode.charAt(i - 1) != ' ') {
                token.append(c);
            }
        }

        notifyError(errorID, parameters.toArray(), severity, ErrorDestination.DISPLAYLIST);

        // The message is dispatched before aborting, so the error is still shown.
        if (severity == ErrorLevel.ERROR) {
            throw new ModelException();    // Abort on an error.
        }
    }

    private static List<ErrorObserver> snapshotObservers() {
        observerLock.lock();
        try {
            List<ErrorObserver> snapshot = new ArrayList<>();
            // Copied under the lock so callers can iterate without holding it.
            if (observers != null && observers.size() > 0) {
                snapshot.addAll(observers);
            }
            return snapshot;
        } finally {
            observerLock.unlock();
        }
    }

    public static void registerObserver(ErrorObserver observer) {
        observerLock.lock();
        try {
            observers.add(observer);
        } finally {
            observerLock.unlock();
        }
    }

    public static void unregisterObserver(ErrorObserver observer) {
        observerLock.lock();
        try {
            observers.remove(observer);
        } finally {
            observerLock.unlock();
        }
    }

    /**
     * Notify observers that a new SimulationMessageProcessor has been created so that they can interact with this new
     * message processor.
     *
     * @param newSimulationMessageProcessor
     */
    public static void setSimulationMessageProcessor(SimulationMessageProcessor newSimulationMessageProcessor) {
        for (ErrorObserver observer : snapshotObservers()) {
            observer.observeSimulationMessageProcessor(newSimulationMessageProcessor);
        }
    }
}
