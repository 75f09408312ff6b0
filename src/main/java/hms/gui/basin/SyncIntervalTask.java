package hms.gui.basin;

/**
 * Selects the forecast alternative's time interval in its panel on the event dispatch thread. The
 * alternative is read again when the task runs, so an interval chosen meanwhile wins.
 */
class SyncIntervalTask implements Runnable {

    /** The panel updated. */
    final ForecastAltPanel owner;

    /** The interval in minutes when the task was queued. */
    final int minutes;

    /**
     * @param owner the panel updated
     * @param minutes the interval in minutes when the task was queued
     */
    SyncIntervalTask(ForecastAltPanel owner, int minutes) {
        this.owner = owner;
        this.minutes = minutes;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.syncInterval(true);
    }
}
