/*
 * Forwards an optimization manager's add and remove events to a RunStatusManager: an added trial
 * gets a project listener, and a removed one is reported as not current and its trial listener is
 * dropped.
 */
package hms.results;

import hms.model.optimization.OptimizationManagerListener;
import hms.model.optimization.OptimizationAnalysis;
import hms.model.optimization.OptimizationManager;
import hms.model.project.ComputeType;

import java.util.logging.Level;
import java.util.logging.Logger;

class OptimizationStatusListener extends OptimizationManagerListener {

    private RunStatusManager owner;

    public OptimizationStatusListener(RunStatusManager owner, OptimizationManager optimizationManager, RunStatusManager statusManager) {
        super(optimizationManager);
        this.owner = statusManager;
    }

    @Override
    public void dispose() {
        super.dispose();
        // After dispose the owner is null, so later events throw NullPointerException, which the
        // handlers below log as a warning.
        owner = null;
    }

    @Override
    public void onAdded(OptimizationAnalysis analysis) {
        try {
            owner.addProjectListener(analysis);
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

    @Override
    public void onRemoved(OptimizationAnalysis analysis) {
        try {
            // The trial is reported as not current before its TRIAL listener is removed by run
            // name.
            owner.unregisterAnalysis(analysis);
            owner.removeProjectListener(ComputeType.TRIAL, analysis.getRunName());
        } catch (NullPointerException ex) {
            Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
        }
    }

}
