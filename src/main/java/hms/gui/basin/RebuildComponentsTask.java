package hms.gui.basin;

/**
 * Rebuilds the rows of a dam top panel's current method on the event dispatch thread.
 */
class RebuildComponentsTask implements Runnable {

    /** The panel rebuilt. */
    final DamTopPanel panel;

    /**
     * @param panel the panel rebuilt
     */
    RebuildComponentsTask(DamTopPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        // A panel released before the task ran has no model left to lay out.
        if (!panel.released) {
            panel.rebuildComponents(true);
        }
    }
}
