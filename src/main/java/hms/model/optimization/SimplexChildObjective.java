package hms.model.optimization;

/**
 * Objective of a simplex child. It skips locked variables that have an active value and sends no
 * intermediate notices, but value() still writes the evaluation record every 25 evaluations.
 */
class SimplexChildObjective extends ObjectiveScaler {

    SimplexChildObjective(SimplexChildSearch search) {
        super(search);
    }

    @Override
    protected boolean isIncluded(OptimizationVariable variable) {
        // locked variables with an active value are not processed
        return !variable.isLocked() || !variable.getActiveValue().isDefined();
    }

    /**
     * Child searches do not report intermediate results.
     */
    @Override
    protected void finishIteration(int step) {
    }
}
