package hms.gui.basin;

/**
 * Fills the forecast alternative panel's list of basin models again and selects the alternative's
 * choice, on the event dispatch thread.
 */
class RefreshBasinListTask implements Runnable {

    /** The panel updated. */
    final ForecastAltPanel owner;

    /**
     * @param owner the panel updated
     */
    RefreshBasinListTask(ForecastAltPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.populateBasinList();
        owner.syncBasin(true);
        owner.updateEnabledState(true);
    }
}
