package hms.gui.basin;

import hms.Messages;

/**
 * Fills the options panel's snow water equivalent gage list again on the event dispatch thread, keeping the selection.
 */
class SweListUpdater implements Runnable {

    /** The panel updated. */
    final ElementOptionsPanel panel;

    /**
     * @param panel the panel updated
     */
    SweListUpdater(ElementOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.reloadList(panel.sweCombo, panel::loadSweGages, Messages.get("ElementOptions_No_Observed_Name"));
    }
}
