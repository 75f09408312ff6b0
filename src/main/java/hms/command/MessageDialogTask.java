package hms.command;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import rma.swing.WindowUtilities;

// Shows a non-modal error message dialog; run later on the event
// dispatch thread.
class MessageDialogTask implements Runnable {

    final String message;
    final String title;

    MessageDialogTask(HmsCommand hmsCommand, String message, String title) {
        this.message = message;
        this.title = title;
    }

    @Override
    public void run() {
        JOptionPane dialog = new JOptionPane(message, JOptionPane.ERROR_MESSAGE);
        JDialog d = dialog.createDialog(null, title);
        // Non-modal, so setVisible returns without waiting for the dialog to close.
        d.setModal(false);
        d.setVisible(true);
        // Raises the dialog after 2000 ms without blocking the event dispatch thread.
        Timer timer = new Timer(2000, e -> WindowUtilities.toFront(d));
        timer.setRepeats(false);
        timer.start();
    }
}
