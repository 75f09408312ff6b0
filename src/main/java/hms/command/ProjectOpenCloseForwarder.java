/*
 * Forwards run events from a project to an RtsForecastCommandHandler. A run event attaches that
 * run, and a status event clears the handler's current project whatever the closed flag is.
 */
package hms.command;

import hms.model.optimization.OptimizationAnalysis;
import hms.model.project.AbstractComputeRun;
import hms.model.project.ProjectListener;

/**
 * ProjectOpenCloseForwarder forwards to RtsForecastCommandHandler the event that a run has been activated or deactivated.
 */
class ProjectOpenCloseForwarder extends ProjectListener {
    private volatile RtsForecastCommandHandler target;

    ProjectOpenCloseForwarder(OptimizationAnalysis watershedProject, RtsForecastCommandHandler rtsForecastCommand) {
        super(watershedProject);
        target = rtsForecastCommand;
    }

    @Override
    public void detach() {
        target = null;
        super.detach();
    }

    @Override
    public void onRunEvent(AbstractComputeRun run) {
        // The volatile field is read once into a local, so a detach() on another thread cannot
        // null it between the check and the call; after detach events are dropped.
        RtsForecastCommandHandler localTarget = target;
        if (localTarget != null) {
            localTarget.attachProject(run, true);
        }
    }

    @Override
    public void onStatusEvent(AbstractComputeRun project, boolean closed) {
        RtsForecastCommandHandler localTarget = target;
        if (localTarget != null) {
            localTarget.setCurrentProject((AbstractComputeRun) null);
        }
    }
}
