package hms.gui.workspace;

import hms.ErrorLevel;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;

/**
 * Appends one message to the message pane, in the style of its level, on its own line, and
 * scrolls to it. Runs on the event dispatch thread.
 */
class ShowMessageTask implements Runnable {

    private static final Logger logger = Logger.getLogger(ShowMessageTask.class.getName());

    private final WorkspacePane pane;
    private final ErrorLevel level;
    private final String message;

    /**
     * @param pane    the pane that shows the message
     * @param level   the message's level, which chooses its style
     * @param message the text
     */
    ShowMessageTask(WorkspacePane pane, ErrorLevel level, String message) {
        this.pane = pane;
        this.level = level;
        this.message = message;
    }

    @Override
    public void run() {
        // A pane disposed before the task runs has no document left to write to.
        if (pane.document == null || message == null) {
            return;
        }
        SimpleAttributeSet style = switch (level) {
            case ERROR -> pane.warningStyle;
            case WARNING -> pane.noteStyle;
            default -> pane.textStyle;
        };
        try {
            pane.appendText(message.endsWith("\n") ? message : message + "\n", style);
            pane.scrollToBottom();
        } catch (BadLocationException ex) {
            logger.log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
