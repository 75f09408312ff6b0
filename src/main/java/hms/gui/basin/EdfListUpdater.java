package hms.gui.basin;

import hms.Messages;

/**
 * Fills the options panel's elevation-discharge table list again on the event dispatch thread, keeping the selection.
 */
class EdfListUpdater implements Runnable {

    /** The panel updated. */
    final ElementOptionsPanel panel;

    /**
     * @param panel the panel updated
     */
    EdfListUpdater(ElementOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.reloadList(panel.edfCombo, panel::loadEdfTables, Messages.get("ElementOptions_No_EDF_Name"));
    }
}
