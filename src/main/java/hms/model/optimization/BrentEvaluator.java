package hms.model.optimization;

import hms.model.objective.ObjectiveResult;

import org.apache.commons.math3.analysis.UnivariateFunction;

/**
 * Provides an evaluator for Brent Search method implementing a univariate function
 * interface for the optimizer.
 */
class BrentEvaluator extends OptimizationObjective
    implements UnivariateFunction{

    /**
     * Constructor
     * @param search the Brent Search method associated with the evaluator.
     */
    BrentEvaluator(BrentSearch search) {
        super(search);
    }


    /**
     * This is the external interface of the function used by the optimizer.
     * @param point the univariate point being evaluated
     * @return the objective function.
     */
    @Override
    public double value(double point) {

        // The optimizer works in search space; the point is converted to the parameter's own space
        // before the run executes.
        applyPoint(getCurrentStep().fromSearchSpace(point));

        getRun().execute();
        ObjectiveResult result = getSearch().computeObjective();
        int iter = getSearch().getIterationCount();
        addStep(iter, result);

        // Save progress every 25 iterations
        if (iter > 0 && iter % 25 == 0) {
            SearchMethod search = getSearch();
            String msg = search.getStatusMessage();
            getCurrentStep().setMessage(msg);
            saveResults();
            search.writeResults(ResultStage.INTERMEDIATE);
            search.getProgress().notifyUpdated();
            search.saveProgress(iter);
        }

        return result.getFirstValue();
    }

    @Override
    protected void applyParameters(double[] x) {
        // Brent evaluations enter through value; the array entry point is not supported.
        throw new UnsupportedOperationException();
    }


    /**
     * Get current set of parameters for this optimization step
     *
     */
    private OptimizationVariable getCurrentStep() {
        // Brent searches exactly one parameter, the first one in the specification.
        return getSpec().getVariables().get(0);
    }

    private void applyPoint(double point) {
        applyStep(getCurrentStep(), point);
        assignDefaults();
        // Brent applies no penalty scaling, so the multiplier is reset to 1 on every evaluation.
        getSearch().setMultiplier(1.0);
    }

}
