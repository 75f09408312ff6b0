package hms.gui.basin;

/**
 * Enables the options panel's fields on the event dispatch thread, with the save permission read
 * when the update was asked for.
 */
class EnableStateUpdater implements Runnable {

    /** The panel updated. */
    final ElementOptionsPanel panel;

    /** Whether the basin model could be saved when the update was asked for. */
    final boolean saveEnabled;

    /**
     * @param panel       the panel updated
     * @param saveEnabled whether the basin model may be saved
     */
    EnableStateUpdater(ElementOptionsPanel panel, boolean saveEnabled) {
        this.panel = panel;
        this.saveEnabled = saveEnabled;
    }

    @Override
    public void run() {
        if (!panel.disposed) {
            panel.applyEnabledState(saveEnabled);
        }
    }
}
