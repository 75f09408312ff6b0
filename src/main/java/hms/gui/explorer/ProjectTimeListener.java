package hms.gui.explorer;

import hms.model.forecast.ForecastAlternative;
import hms.model.project.ComputeType;
import hms.model.project.ProjectBase;
import hms.model.project.ProjectListener;
import hms.model.project.RunVariant;

import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Refreshes the explorer node for the project's compute type whenever the project is modified,
 * executed or updated. Compute types not listed in a handler are ignored, and an event after
 * detach ends in the caught NullPointerException.
 */
class ProjectTimeListener extends ProjectListener {
    /**
     * Null after detach.
     */
    private ExplorerPanel explorer;

    /**
     * Construct the project listener as the contact point for the explorer and the project.
     *
     * @param project  Project whose modifications are monitored.
     * @param explorer Explorer panel that is notified.
     */
    ProjectTimeListener(final ProjectBase project, final ExplorerPanel explorer) {
        super(project);
        this.explorer = explorer;
    }

    /**
     * Detach the project listener from the explorer and clear references.
     */
    @Override
    public void detach() {
        super.detach();
        explorer = null;
    }

    /**
     * Notify the explorer that the project has been modified causing the status icon for dependent
     * items to update.
     *
     * @param timeStamp Time the modification was performed.
     */
    @Override
    public void onModified(final ZonedDateTime timeStamp) {
        try {
            // A null compute type throws on equals and is caught below.
            final ComputeType computeType = getProject().getComputeType();
            if (computeType.equals(ComputeType.RUN)) {
                explorer.updateRunNode(getProject().getName());
            } else if (computeType.equals(ComputeType.DEPTH_AREA)) {
                explorer.updateDepthAreaNode(getProject().getName());
            } else if (computeType.equals(ComputeType.TRIAL)) {
                explorer.updateTrialNode(getProject().getName());
            } else if (computeType.equals(ComputeType.FORECAST)) {
                // Assumes a FORECAST project is a ForecastAlternative; a ClassCastException is not
                // caught. The node of each run variant is refreshed, and nothing is refreshed when
                // there are no computes.
                for (final RunVariant run : ((ForecastAlternative) getProject()).getComputes()) {
                    explorer.updateForecastNode(getProject().getName(), run.getSimulationVariant());
                }
            } else if (computeType.equals(ComputeType.MONTE_CARLO)) {
                explorer.updateMonteCarloNode(getProject().getName());
            } else if (computeType.equals(ComputeType.FREQUENCY_ANALYSIS)) {
                explorer.updateFrequencyAnalysisNode(getProject().getName());
            } else if (computeType.equals(ComputeType.ENSEMBLE_ANALYSIS)) {
                explorer.updateEnsembleAnalysisNode(getProject().getName());
            }
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Notify the explorer that the project has executed causing the status
     * icon for dependent items to update.
     *
     * @param timeStamp Time the execution was completed.
     */
    @Override
    public void onExecuted(final ZonedDateTime timeStamp) {
        try {
            final ComputeType computeType = getProject().getComputeType();
            if (computeType.equals(ComputeType.RUN)) {
                explorer.updateRunNode(getProject().getName());
            } else if (computeType.equals(ComputeType.DEPTH_AREA)) {
                explorer.updateDepthAreaNode(getProject().getName());
            } else if (computeType.equals(ComputeType.TRIAL)) {
                explorer.updateTrialNode(getProject().getName());
            } else if (computeType.equals(ComputeType.FORECAST)) {
                // Unlike onModified and onUpdate, a forecast is refreshed here with a single call
                // instead of once per run variant.
                explorer.updateForecastNode(getProject().getName(), "");
            } else if (computeType.equals(ComputeType.MONTE_CARLO)) {
                explorer.updateMonteCarloNode(getProject().getName());
            } else if (computeType.equals(ComputeType.FREQUENCY_ANALYSIS)) {
                explorer.updateFrequencyAnalysisNode(getProject().getName());
            } else if (computeType.equals(ComputeType.ENSEMBLE_ANALYSIS)) {
                explorer.updateEnsembleAnalysisNode(getProject().getName());
            }
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Notify the explorer that a run variant of a forecast project has changed causing its status
     * icon to update.
     *
     * @param variant   Run variant the event belongs to.
     * @param timeStamp Time of the event.
     */
    @Override
    public void onEvent(final RunVariant variant, final ZonedDateTime timeStamp) {
        try {
            // Events for non-forecast projects are ignored. A null variant ends in the caught
            // NullPointerException.
            if (getProject().getComputeType().equals(ComputeType.FORECAST)) {
                explorer.updateForecastNode(getProject().getName(), variant.getSimulationVariant());
            }
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    /**
     * Notify the explorer that due to some unspecified change the project has updated that status
     * of its dependents might have changed.
     */
    @Override
    public void onUpdate() {
        try {
            final ComputeType computeType = getProject().getComputeType();
            if (computeType.equals(ComputeType.RUN)) {
                explorer.updateRunNode(getProject().getName());
            } else if (computeType.equals(ComputeType.DEPTH_AREA)) {
                explorer.updateDepthAreaNode(getProject().getName());
            } else if (computeType.equals(ComputeType.TRIAL)) {
                explorer.updateTrialNode(getProject().getName());
            } else if (computeType.equals(ComputeType.FORECAST)) {
                // Same per-variant refresh and cast assumption as in onModified.
                for (final RunVariant run : ((ForecastAlternative) getProject()).getComputes()) {
                    explorer.updateForecastNode(getProject().getName(), run.getSimulationVariant());
                }
            } else if (computeType.equals(ComputeType.MONTE_CARLO)) {
                explorer.updateMonteCarloNode(getProject().getName());
            } else if (computeType.equals(ComputeType.FREQUENCY_ANALYSIS)) {
                explorer.updateFrequencyAnalysisNode(getProject().getName());
            } else if (computeType.equals(ComputeType.ENSEMBLE_ANALYSIS)) {
                explorer.updateEnsembleAnalysisNode(getProject().getName());
            }
        } catch (final NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }
}
