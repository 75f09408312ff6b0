/*
 * On each action, resets the managed dialogs before building and displaying a new
 * OpenProjectDialog on the main frame with the engine.
 */
package hms.gui.workspace;

import hms.Hms;
import hms.gui.OpenProjectDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens an {@link OpenProjectDialog} on the {@link Hms#hmsFrame()} frame.
 */
class OpenDialogAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent ae) {

        Hms.hmsDialogManager().resetDialogs(true);

        OpenProjectDialog dc = new OpenProjectDialog(Hms.hmsFrame(),
                Hms.hmsEngine());

        dc.display();
    }
}
