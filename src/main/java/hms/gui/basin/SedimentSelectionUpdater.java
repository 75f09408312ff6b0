package hms.gui.basin;

import hms.Messages;

/**
 * Selects the element's observed sediment load gage in the options panel on the event dispatch thread.
 */
class SedimentSelectionUpdater implements Runnable {

    /** The panel updated. */
    final ElementOptionsPanel panel;

    /** The name to select, or null for none. */
    final String name;

    /**
     * @param panel the panel updated
     * @param name  the name to select, or null for none
     */
    SedimentSelectionUpdater(ElementOptionsPanel panel, String name) {
        this.panel = panel;
        this.name = name;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (!panel.disposed) {
            ElementOptionsPanel.selectName(panel.sedimentCombo, name, Messages.get("ElementOptions_No_Observed_Name"));
        }
    }
}
