package hms.gui.basin;

/**
 * Fills the depth-area panel's lists of basin and meteorologic models again and selects the
 * analysis's choices, on the event dispatch thread.
 */
class SettingsRefresher implements Runnable {

    /** The panel updated. */
    final DepthAreaPanel owner;

    /**
     * @param owner the panel updated
     */
    SettingsRefresher(DepthAreaPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.loadBasinList();
        owner.loadBasin(true);
        owner.loadMetList();
        owner.loadMet(true);
        owner.setControlsEnabled(true);
    }
}
