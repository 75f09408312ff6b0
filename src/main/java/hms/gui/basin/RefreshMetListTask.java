package hms.gui.basin;

/**
 * Fills the forecast alternative panel's list of meteorologic models again and selects the alternative's
 * choice, on the event dispatch thread.
 */
class RefreshMetListTask implements Runnable {

    /** The panel updated. */
    final ForecastAltPanel owner;

    /**
     * @param owner the panel updated
     */
    RefreshMetListTask(ForecastAltPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.populateMetList();
        owner.syncMet(true);
        owner.updateEnabledState(true);
    }
}
