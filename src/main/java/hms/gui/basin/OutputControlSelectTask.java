package hms.gui.basin;

/**
 * Selects the analysis's output control in its panel on the event dispatch thread.
 */
class OutputControlSelectTask implements Runnable {

    /** The panel updated. */
    final UncertaintyAnalysisPanel owner;

    /**
     * @param owner the panel updated
     */
    OutputControlSelectTask(UncertaintyAnalysisPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.suppressUpdates) {
            return;
        }
        owner.loadOutputControl(true);
    }
}
