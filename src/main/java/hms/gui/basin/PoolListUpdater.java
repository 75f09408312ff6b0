package hms.gui.basin;

import hms.Messages;

/**
 * Fills the options panel's pool elevation gage list again on the event dispatch thread, keeping the selection.
 */
class PoolListUpdater implements Runnable {

    /** The panel updated. */
    final ElementOptionsPanel panel;

    /**
     * @param panel the panel updated
     */
    PoolListUpdater(ElementOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.reloadList(panel.poolCombo, panel::loadPoolGages, Messages.get("ElementOptions_No_Observed_Name"));
    }
}
