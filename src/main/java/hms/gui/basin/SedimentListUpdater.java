package hms.gui.basin;

import hms.Messages;

/**
 * Fills the options panel's sediment load gage list again on the event dispatch thread, keeping the selection.
 */
class SedimentListUpdater implements Runnable {

    /** The panel updated. */
    final ElementOptionsPanel panel;

    /**
     * @param panel the panel updated
     */
    SedimentListUpdater(ElementOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.reloadList(panel.sedimentCombo, panel::loadSedimentGages, Messages.get("ElementOptions_No_Observed_Name"));
    }
}
