package hms.gui.basin;

/**
 * Shows the analysis's start time in the depth-area panel on the event dispatch thread.
 */
class StartTimeUpdater implements Runnable {

    /** The panel updated. */
    final DepthAreaPanel owner;

    /** The time's text. */
    final String time;

    /**
     * @param owner the panel updated
     * @param time the time's text
     */
    StartTimeUpdater(DepthAreaPanel owner, String time) {
        this.owner = owner;
        this.time = time;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.startTimeField.setValue(time);
    }
}
