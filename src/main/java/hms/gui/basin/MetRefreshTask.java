package hms.gui.basin;

/**
 * Fills the analysis panel's list of meteorologic models again and selects the analysis's model, on
 * the event dispatch thread.
 */
class MetRefreshTask implements Runnable {

    /** The panel updated. */
    final UncertaintyAnalysisPanel owner;

    /**
     * @param owner the panel updated
     */
    MetRefreshTask(UncertaintyAnalysisPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // A panel released before the task ran is left alone.
        if (owner.suppressUpdates) {
            return;
        }
        owner.populateMets();
        owner.loadMet(true);
        owner.updateEnabledState(true);
    }
}
