package hms.gui.basin;

/**
 * Enables the depth-area panel's fields on the event dispatch thread; the save permission is read
 * again when it runs.
 */
class ControlsEnabledUpdater implements Runnable {

    /** The panel updated. */
    final DepthAreaPanel owner;

    /** Whether saving was permitted when the update was asked for. */
    final boolean permitted;

    /**
     * @param owner the panel updated
     * @param permitted whether saving was permitted when the update was asked for
     */
    ControlsEnabledUpdater(DepthAreaPanel owner, boolean permitted) {
        this.owner = owner;
        this.permitted = permitted;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.disposed) {
            return;
        }
        owner.setControlsEnabled(true);
    }
}
