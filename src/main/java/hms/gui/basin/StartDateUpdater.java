package hms.gui.basin;

/**
 * Shows the analysis's start date and time in the depth-area panel on the event dispatch thread.
 */
class StartDateUpdater implements Runnable {

    /** The panel updated. */
    final DepthAreaPanel owner;

    /** The date's text. */
    final String date;

    /** The time's text. */
    final String time;

    /**
     * @param owner the panel updated
     * @param date the date's text
     * @param time the time's text
     */
    StartDateUpdater(DepthAreaPanel owner, String date, String time) {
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
        owner.startDateField.setValue(date);
        owner.startTimeField.setValue(time);
    }
}
