package hms.gui.basin;

import hms.Messages;

/**
 * Selects the element's elevation-discharge table in the options panel on the event dispatch thread.
 */
class EdfSelectionUpdater implements Runnable {

    /** The panel updated. */
    final ElementOptionsPanel panel;

    /** The name to select, or null for none. */
    final String name;

    /**
     * @param panel the panel updated
     * @param name  the name to select, or null for none
     */
    EdfSelectionUpdater(ElementOptionsPanel panel, String name) {
        this.panel = panel;
        this.name = name;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (!panel.disposed) {
            ElementOptionsPanel.selectName(panel.edfCombo, name, Messages.get("ElementOptions_No_EDF_Name"));
        }
    }
}
