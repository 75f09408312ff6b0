package hms.gui.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Schedules a {@link RunDialogTask} on the event dispatch thread.
 */
class RunAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent evt) {

        // The dialog opens on a later event-queue pass, not inside this listener call.
        SwingUtilities.invokeLater(new RunDialogTask(this));
    }
}
