package hms.gui.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Schedules a {@link ComputeDialogTask} on the event dispatch thread.
 */
class ComputeAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent evt) {

        // The dialog task runs on a later event-queue pass, not inside this listener call.
        SwingUtilities.invokeLater(new ComputeDialogTask(this));
    }
}
