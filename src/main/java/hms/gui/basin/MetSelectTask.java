package hms.gui.basin;

/**
 * Selects the analysis's meteorologic model in its panel on the event dispatch thread. The model is read again
 * when the task runs, so a model chosen meanwhile wins over the name read when it was queued.
 */
class MetSelectTask implements Runnable {

    /** The panel updated. */
    final UncertaintyAnalysisPanel owner;

    /** The meteorologic model's name when the task was queued. */
    final String metName;

    /**
     * @param owner the panel updated
     * @param metName the meteorologic model's name when the task was queued
     */
    MetSelectTask(UncertaintyAnalysisPanel owner, String metName) {
        this.owner = owner;
        this.metName = metName;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.suppressUpdates) {
            return;
        }
        owner.loadMet(true);
    }
}
