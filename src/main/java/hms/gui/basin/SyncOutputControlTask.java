package hms.gui.basin;

/**
 * Selects the forecast alternative's output control in its panel on the event dispatch thread.
 */
class SyncOutputControlTask implements Runnable {

    /** The panel updated. */
    final ForecastAltPanel owner;

    /**
     * @param owner the panel updated
     */
    SyncOutputControlTask(ForecastAltPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.syncOutputControl(true);
    }
}
