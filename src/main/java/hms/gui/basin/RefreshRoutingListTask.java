package hms.gui.basin;

/**
 * Fills the forecast alternative panel's list of routing configurations again and selects the alternative's
 * choice, on the event dispatch thread.
 */
class RefreshRoutingListTask implements Runnable {

    /** The panel updated. */
    final ForecastAltPanel owner;

    /**
     * @param owner the panel updated
     */
    RefreshRoutingListTask(ForecastAltPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.populateRoutingList();
        owner.syncRoutingConfig(true);
        owner.updateEnabledState(true);
    }
}
