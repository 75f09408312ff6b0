package hms.gui.workspace;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.BadLocationException;

/**
 * Removes every message from the message pane. Runs on the event dispatch thread.
 */
class ClearMessagesTask implements Runnable {

    private final WorkspacePane pane;

    /**
     * @param pane the pane whose messages are removed
     */
    ClearMessagesTask(WorkspacePane pane) {
        this.pane = pane;
    }

    @Override
    public void run() {
        if (pane.document == null) {
            return;
        }
        try {
            pane.document.remove(0, pane.document.getLength());
        } catch (BadLocationException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
