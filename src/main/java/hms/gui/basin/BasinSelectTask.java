package hms.gui.basin;

/**
 * Selects the analysis's basin model in its panel on the event dispatch thread. The model is read again when the
 * task runs, so a basin chosen meanwhile wins over the name read when it was queued.
 */
class BasinSelectTask implements Runnable {

    /** The panel updated. */
    final UncertaintyAnalysisPanel owner;

    /** The basin model's name when the task was queued. */
    final String basinName;

    /**
     * @param owner the panel updated
     * @param basinName the basin model's name when the task was queued
     */
    BasinSelectTask(UncertaintyAnalysisPanel owner, String basinName) {
        this.owner = owner;
        this.basinName = basinName;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.suppressUpdates) {
            return;
        }
        owner.loadBasin(true);
    }
}
