package hms.gui.basin;

import hms.Messages;

/**
 * Fills the options panel's flow gage list again on the event dispatch thread, keeping the selection.
 */
class FlowListUpdater implements Runnable {

    /** The panel updated. */
    final ElementOptionsPanel panel;

    /**
     * @param panel the panel updated
     */
    FlowListUpdater(ElementOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.reloadList(panel.flowCombo, panel::loadFlowGages, Messages.get("ElementOptions_No_Observed_Name"));
    }
}
