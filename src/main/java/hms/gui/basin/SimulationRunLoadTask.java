package hms.gui.basin;

/**
 * Fills the analysis panel's list of simulation runs again and selects the analysis's run, on the
 * event dispatch thread.
 */
class SimulationRunLoadTask implements Runnable {

    /** The panel updated. */
    final UncertaintyAnalysisPanel owner;

    /**
     * @param owner the panel updated
     */
    SimulationRunLoadTask(UncertaintyAnalysisPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.suppressUpdates) {
            return;
        }
        owner.populateSimulationRuns();
        owner.loadSimulationRun(true);
        owner.updateEnabledState(true);
    }
}
