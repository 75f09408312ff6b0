package hms.gui.basin;

/**
 * Selects a basin model in the forecast alternative panel on the event dispatch thread.
 */
class SetBasinTask implements Runnable {

    /** The panel updated. */
    final ForecastAltPanel owner;

    /** The basin model's name. */
    final String basin;

    /**
     * @param owner the panel updated
     * @param basin the basin model's name
     */
    SetBasinTask(ForecastAltPanel owner, String basin) {
        this.owner = owner;
        this.basin = basin;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.basinBox.setCurrentItem(basin);
    }
}
