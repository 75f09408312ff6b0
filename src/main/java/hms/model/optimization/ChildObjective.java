package hms.model.optimization;

/**
 * The ChildObjective is the objective function of a distributed child search.
 * Locked variables with an active value are left out of processing.
 */
class ChildObjective extends PopulationEvaluator {

    ChildObjective(ChildSearch search) {
        super(search);
    }

    @Override
    protected boolean isIncluded(OptimizationVariable variable) {
        // A variable is excluded only when it is locked and holds a defined active value. Such
        // variables are not saved at reporting points.
        return !variable.isLocked() || !variable.getActiveValue().isDefined();
    }

    /**
     * Child searches do not report intermediate results.
     */
    @Override
    protected void finishIteration(int step) {
    }
}
