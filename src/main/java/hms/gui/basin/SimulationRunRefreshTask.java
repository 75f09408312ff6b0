package hms.gui.basin;

/**
 * Selects the analysis's simulation run in its panel on the event dispatch thread. The model is read again when the
 * task runs, so a run chosen meanwhile wins over the name read when it was queued.
 */
class SimulationRunRefreshTask implements Runnable {

    /** The panel updated. */
    final UncertaintyAnalysisPanel owner;

    /** The run's name when the task was queued. */
    final String runName;

    /**
     * @param owner the panel updated
     * @param runName the run's name when the task was queued
     */
    SimulationRunRefreshTask(UncertaintyAnalysisPanel owner, String runName) {
        this.owner = owner;
        this.runName = runName;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.suppressUpdates) {
            return;
        }
        owner.loadSimulationRun(true);
    }
}
