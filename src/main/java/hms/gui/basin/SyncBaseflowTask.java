package hms.gui.basin;

/**
 * Selects the forecast alternative's baseflow configuration in its panel on the event dispatch thread. The alternative is read again
 * when the task runs, so a choice made meanwhile wins over the name read when it was queued.
 */
class SyncBaseflowTask implements Runnable {

    /** The panel updated. */
    final ForecastAltPanel owner;

    /** The name when the task was queued. */
    final String configName;

    /**
     * @param owner the panel updated
     * @param configName the name when the task was queued
     */
    SyncBaseflowTask(ForecastAltPanel owner, String configName) {
        this.owner = owner;
        this.configName = configName;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.syncBaseflowConfig(true);
    }
}
