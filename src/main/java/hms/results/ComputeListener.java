/*
 * Relays uncertainty analysis additions and removals from the analysis manager to the results
 * manager, and queues a Monte Carlo compute by name for each added analysis.
 */
package hms.results;

import hms.model.project.ComputeType;
import hms.model.sampling.UncertaintyAnalysis;
import hms.model.sampling.UncertaintyManagerListener;
import hms.model.sampling.UncertaintyAnalysisManager;

import java.util.logging.Level;
import java.util.logging.Logger;

class ComputeListener extends UncertaintyManagerListener
{
    private ResultsManager owner;


    public ComputeListener(ResultsManager manager, UncertaintyAnalysisManager flowTable, ResultsManager owner) {
        super(flowTable);

        this.owner = owner;
    }

    @Override
    public void dispose() {
        super.dispose();

        // Once owner is null, later events throw NullPointerException inside the handlers, which
        // catch it and log a warning.
        owner = null;
    }

    @Override
    public void onModelRemoving(UncertaintyAnalysis event) {
        try {
            owner.onEventRemoved(event);
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }

    @Override
    public void onModelAdded(UncertaintyAnalysis event) {
        try {
            // If onEventAdded throws a NullPointerException, the compute is not queued for that
            // analysis.
            owner.onEventAdded(event);
            owner.queueCompute(ComputeType.MONTE_CARLO, event.getName());
        } catch (NullPointerException e) {
            Logger.getAnonymousLogger().log(Level.WARNING, e, e::getMessage);
        }
    }
}
