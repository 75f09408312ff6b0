package hms.gui.basin;

/**
 * Shows the forecast alternative's forecast date and time in its panel on the event dispatch thread.
 */
class SyncForecastDateTask implements Runnable {

    /** The panel updated. */
    final ForecastAltPanel owner;

    /** The date's text. */
    final String date;

    /** The time's text. */
    final String time;

    /**
     * @param owner the panel updated
     * @param date the date's text
     * @param time the time's text
     */
    SyncForecastDateTask(ForecastAltPanel owner, String date, String time) {
        this.owner = owner;
        this.date = date;
        this.time = time;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.forecastDateField.setValue(date);
        owner.forecastTimeField.setValue(time);
    }
}
