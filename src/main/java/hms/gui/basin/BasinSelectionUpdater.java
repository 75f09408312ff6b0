package hms.gui.basin;

/**
 * Selects the analysis's basin model in the depth-area panel on the event dispatch thread. The
 * analysis is read again when the task runs, so a basin chosen meanwhile wins.
 */
class BasinSelectionUpdater implements Runnable {

    /** The panel updated. */
    final DepthAreaPanel owner;

    /** The basin model's name when the task was queued. */
    final String basinName;

    /**
     * @param owner the panel updated
     * @param basinName the basin model's name when the task was queued
     */
    BasinSelectionUpdater(DepthAreaPanel owner, String basinName) {
        this.owner = owner;
        this.basinName = basinName;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.loadBasin(true);
    }
}
