/*
 * Shows one message in an information dialog; both message processors queue it with
 * SwingUtilities.invokeLater to run on the event thread.
 */
package hms;

import javax.swing.JOptionPane;

class NotePopupTask implements Runnable {
    final String message;

    NotePopupTask(SimulationMessageProcessor processor, String message) {
        this.message = message;
    }

    @Override
    public void run() {
        // A null parent centres the modal dialog on the screen.
        JOptionPane.showMessageDialog(null, message, Messages.getString("ErrPr_Note"), JOptionPane.INFORMATION_MESSAGE);
    }
};
