package hms.gui.basin;

/**
 * Selects the analysis's meteorologic model in the depth-area panel on the event dispatch thread.
 * The analysis is read again when the task runs, so a model chosen meanwhile wins.
 */
class MetSelectionUpdater implements Runnable {

    /** The panel updated. */
    final DepthAreaPanel owner;

    /** The meteorologic model's name when the task was queued. */
    final String metName;

    /**
     * @param owner the panel updated
     * @param metName the meteorologic model's name when the task was queued
     */
    MetSelectionUpdater(DepthAreaPanel owner, String metName) {
        this.owner = owner;
        this.metName = metName;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.loadMet(true);
    }
}
