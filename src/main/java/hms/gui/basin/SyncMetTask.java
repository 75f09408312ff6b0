package hms.gui.basin;

/**
 * Selects the forecast alternative's meteorologic model in its panel on the event dispatch thread. The alternative is read again
 * when the task runs, so a choice made meanwhile wins over the name read when it was queued.
 */
class SyncMetTask implements Runnable {

    /** The panel updated. */
    final ForecastAltPanel owner;

    /** The name when the task was queued. */
    final String metName;

    /**
     * @param owner the panel updated
     * @param metName the name when the task was queued
     */
    SyncMetTask(ForecastAltPanel owner, String metName) {
        this.owner = owner;
        this.metName = metName;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.syncMet(true);
    }
}
