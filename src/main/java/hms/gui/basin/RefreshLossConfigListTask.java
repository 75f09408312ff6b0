package hms.gui.basin;

/**
 * Fills the forecast alternative panel's list of loss configurations again and selects the alternative's
 * choice, on the event dispatch thread.
 */
class RefreshLossConfigListTask implements Runnable {

    /** The panel updated. */
    final ForecastAltPanel owner;

    /**
     * @param owner the panel updated
     */
    RefreshLossConfigListTask(ForecastAltPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.populateLossConfigList();
        owner.syncLossConfig(true);
        owner.updateEnabledState(true);
    }
}
