package hms.gui.basin;

/**
 * Selects the forecast alternative's basin model in its panel on the event dispatch thread. The alternative is read again
 * when the task runs, so a choice made meanwhile wins over the name read when it was queued.
 */
class SyncBasinTask implements Runnable {

    /** The panel updated. */
    final ForecastAltPanel owner;

    /** The name when the task was queued. */
    final String basinName;

    /**
     * @param owner the panel updated
     * @param basinName the name when the task was queued
     */
    SyncBasinTask(ForecastAltPanel owner, String basinName) {
        this.owner = owner;
        this.basinName = basinName;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.syncBasin(true);
    }
}
