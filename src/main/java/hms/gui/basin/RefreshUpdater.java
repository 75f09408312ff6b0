package hms.gui.basin;

/**
 * Shows the depth-area analysis's values again on the event dispatch thread.
 */
class RefreshUpdater implements Runnable {

    /** The panel updated. */
    final DepthAreaPanel owner;

    /**
     * @param owner the panel updated
     */
    RefreshUpdater(DepthAreaPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.refresh();
    }
}
