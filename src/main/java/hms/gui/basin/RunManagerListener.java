package hms.gui.basin;

import hms.model.project.RunManagerListenerBase;
import hms.model.project.RunManager;
import hms.model.project.SimulationRun;

/**
 * Follows the project's simulation runs for an uncertainty analysis panel: an added, removed or
 * renamed run fills the panel's list of runs again.
 */
class RunManagerListener extends RunManagerListenerBase {

    /** The panel updated; null once removed. */
    private UncertaintyAnalysisPanel panel;

    /**
     * @param runs  the project's simulation runs
     * @param panel the panel updated
     */
    RunManagerListener(RunManager runs, UncertaintyAnalysisPanel panel) {
        super(runs);
        this.panel = panel;
    }

    /**
     * Stops listening and lets go of the panel.
     */
    void remove() {
        dispose();
        panel = null;
    }

    private void reload() {
        if (panel != null) {
            panel.loadSimulationRunLater();
        }
    }

    @Override
    public void modelAdded(SimulationRun run) {
        reload();
    }

    @Override
    public void modelRemoved(String name) {
        reload();
    }

    @Override
    public void modelRenamed(SimulationRun run, String oldName) {
        reload();
    }
}
