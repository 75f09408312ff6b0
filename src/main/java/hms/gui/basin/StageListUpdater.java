package hms.gui.basin;

import hms.Messages;

/**
 * Fills the options panel's stage gage list again on the event dispatch thread, keeping the selection.
 */
class StageListUpdater implements Runnable {

    /** The panel updated. */
    final ElementOptionsPanel panel;

    /**
     * @param panel the panel updated
     */
    StageListUpdater(ElementOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.reloadList(panel.stageCombo, panel::loadStageGages, Messages.get("ElementOptions_No_Observed_Name"));
    }
}
