/*
 * Shows one message in a warning dialog; both message processors queue it with
 * SwingUtilities.invokeLater to run on the event thread.
 */
package hms;

import javax.swing.JOptionPane;

class WarningPopupTask implements Runnable {
    final String message;

    WarningPopupTask(SimulationMessageProcessor processor, String message) {
        this.message = message;
    }

    @Override
    public void run() {
        // A null parent centres the modal dialog on the screen.
        JOptionPane.showMessageDialog(null, message, Messages.getString("ErrPr_Warn"), JOptionPane.WARNING_MESSAGE);
    }
};
