/*
 * Shows one message in an error dialog; both message processors queue it with
 * SwingUtilities.invokeLater to run on the Swing event thread.
 */
package hms;

import javax.swing.JOptionPane;

class ErrorPopupTask implements Runnable {
    final String message;

    ErrorPopupTask(SimulationMessageProcessor processor, String message) {
        this.message = message;
    }

    @Override
    public void run() {
        // A null parent centres the modal dialog on the screen.
        JOptionPane.showMessageDialog(null, message, Messages.getString("ErrPr_Error"), JOptionPane.ERROR_MESSAGE);
    }
};
