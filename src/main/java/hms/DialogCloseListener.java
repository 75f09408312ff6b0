package hms;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the non-disclosure dialog's window counts as Cancel: the program ends.
 */
class DialogCloseListener extends WindowAdapter {

    /** The dialog whose window is watched. */
    private final NonDisclosureDialog dialog;

    /**
     * @param dialog the dialog whose window is watched
     */
    DialogCloseListener(NonDisclosureDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        dialog.close(0);
    }
}
