package hms.gui.basin;

/**
 * Enables the forecast alternative panel's fields on the event dispatch thread; the save permission is
 * read again when it runs.
 */
class EnableStateTask implements Runnable {

    /** The panel updated. */
    final ForecastAltPanel owner;

    /** Whether saving was permitted when the update was asked for. */
    final boolean permitted;

    /**
     * @param owner the panel updated
     * @param permitted whether saving was permitted when the update was asked for
     */
    EnableStateTask(ForecastAltPanel owner, boolean permitted) {
        this.owner = owner;
        this.permitted = permitted;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.updateEnabledState(true);
    }
}
